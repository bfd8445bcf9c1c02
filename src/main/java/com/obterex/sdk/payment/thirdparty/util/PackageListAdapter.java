/*
 * Turns each package into a grid item through GatewayListAdapter.themedItem. The name is the
 * title, the real amount with its currency is the subtitle, and the theme's package icon is shown.
 */
package com.obterex.sdk.payment.thirdparty.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The packages of the package grid: name, price, the discount or savings shown, and the theme's
 * package icon.
 */
public class PackageListAdapter extends ArrayAdapter<Package> {

    public PackageListAdapter(Context context, ArrayList<Package> packages) {
        super(context, 0, packages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Package pkg = getItem(position);
        // Stays null for DISABLED, which hides the special text.
        String special = null;
        if (pkg.getShowDiscountStatus() == Package.DiscountStatus.SHOW_DISCOUNT) {
            // For example, discount "20" shows "-20%", and savings "1.5" in currency "USD" shows
            // "Save 1.5 USD".
            special = "-" + pkg.getDiscount() + "%";
        } else if (pkg.getShowDiscountStatus() == Package.DiscountStatus.SHOW_SAVINGS) {
            special = "Save " + pkg.getSavings() + " " + pkg.getCurrency();
        }
        return GatewayListAdapter.themedItem(convertView, parent, pkg.getName(), pkg.getRealAmount() + " " + pkg.getCurrency(),
                special, ThemeContext.getInstance().getPaymentWindowDefaultPackageIcon());
    }
}
