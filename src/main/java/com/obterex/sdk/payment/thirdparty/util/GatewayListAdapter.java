package com.obterex.sdk.payment.thirdparty.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterex.sdk.payment.thirdparty.R;

import java.util.ArrayList;

/**
 * The gateways of the gateway grid: name, description and the theme's gateway icon.
 */
public class GatewayListAdapter extends ArrayAdapter<Gateway> {

    public GatewayListAdapter(Context context, ArrayList<Gateway> gateways) {
        super(context, 0, gateways);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Gateway gateway = getItem(position);
        return themedItem(convertView, parent, gateway.getName(), gateway.getDescription(), null,
                ThemeContext.getInstance().getPaymentWindowDefaultGatewayIcon());
    }

    /**
     * A grid item with the theme's colours, faces and sizes; the special text is hidden when null.
     */
    static View themedItem(View convertView, ViewGroup parent, String title, String subtitle, String special, int icon) {
        View item = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.fp__payment_thirdparty_item, parent, false);
        ThemeContext theme = ThemeContext.getInstance();
        ((ImageView) item.findViewById(R.id.fp__payment_item_icon)).setImageResource(icon);
        style((TextView) item.findViewById(R.id.fp__payment_item_title), title, theme.getPaymentWindowTitleColor(),
                theme.getPaymentWindowTitleFontTypeface(), theme.getPaymentWindowTitleFontSize());
        style((TextView) item.findViewById(R.id.fp__payment_item_subtitle), subtitle, theme.getPaymentWindowSubtitleColor(),
                theme.getPaymentWindowSubtitleFontTypeface(), theme.getPaymentWindowSubtitleFontSize());
        style((TextView) item.findViewById(R.id.fp__payment_item_special), special, theme.getPaymentWindowSpecialColor(),
                theme.getPaymentWindowSpecialFontTypeface(), theme.getPaymentWindowSpecialFontSize());
        return item;
    }

    private static void style(TextView view, String text, int color, Typeface typeface, int size) {
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
        view.setTextColor(color);
        view.setTypeface(typeface);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
