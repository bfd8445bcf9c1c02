/*
 * Builds one grid item per gateway. The shared themedItem applies the theme's colours, typefaces
 * and sizes and sets the default icon. A Volley ImageLoader then loads the gateway's logo into
 * that icon and keeps up to 16 logos in memory. The pending request rides on the icon's tag, so a
 * recycled item can cancel it. PackageListAdapter reuses themedItem for its own grid.
 */
package com.obterex.sdk.payment.thirdparty.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * The gateways of the gateway grid: name, description and the gateway's logo, with the theme's
 * default gateway icon until the logo has loaded, or when it cannot.
 */
public class GatewayListAdapter extends ArrayAdapter<Gateway> {

    /**
     * Each adapter owns its own loader and cache, so a new adapter fetches logos again.
     */
    private final ImageLoader logoLoader = new ImageLoader(NetworkUtils.getRequestQueue(), new ImageLoader.ImageCache() {
        // sizeOf is not overridden, so the size counts entries: at most 16 bitmaps are kept, and
        // the least recently used is dropped first.
        private final LruCache<String, Bitmap> logos = new LruCache<>(16);

        @Override
        public Bitmap getBitmap(String url) {
            return logos.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            logos.put(url, bitmap);
        }
    });

    public GatewayListAdapter(Context context, ArrayList<Gateway> gateways) {
        super(context, 0, gateways);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Gateway gateway = getItem(position);
        // The default icon serves both as the placeholder while a logo loads and as the image
        // shown when loading fails.
        int defaultIcon = ThemeContext.getInstance().getPaymentWindowDefaultGatewayIcon();
        // themedItem sets the default icon, so a recycled view drops the previous gateway's logo
        // before the new one arrives.
        View item = themedItem(convertView, parent, gateway.getName(), gateway.getDescription(), null, defaultIcon);
        // A reused item stops waiting for the logo of the gateway it showed before.
        ImageView icon = (ImageView) item.findViewById(R.id.fp__payment_item_icon);
        if (icon.getTag() != null) {
            ((ImageLoader.ImageContainer) icon.getTag()).cancelRequest();
        }
        // get returns an ImageContainer at once. A cached logo reaches the listener right away;
        // otherwise the listener later sets the bitmap, or the default icon on error. The
        // container is stored as the tag so the next reuse can cancel it.
        icon.setTag(logoLoader.get(gateway.getLogo(), ImageLoader.getImageListener(icon, defaultIcon, defaultIcon)));
        return item;
    }

    /**
     * A grid item with the theme's colours, faces and sizes; the special text is hidden when null.
     */
    static View themedItem(View convertView, ViewGroup parent, String title, String subtitle, String special, int icon) {
        // Inflates only when the grid has no view to recycle. attachToRoot is false because the
        // grid attaches the view itself.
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
        // GONE rather than INVISIBLE, so a null text takes no space. The text is still set, so a
        // null also clears old text from a recycled view.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
        view.setTextColor(color);
        view.setTypeface(typeface);
        // Sizes are scale-independent pixels, so they follow the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
