/*
 * Holds the current order selection in one shared instance: a gateway, an optional package and a
 * pass-through string, filled through setters and cleared with reset. getOrderName and
 * getRedirectUrl read that state. The redirect URL is built only when isValidOrder passes, and is
 * an empty string otherwise.
 */
package com.obterex.sdk.payment.thirdparty.util;

import android.net.Uri;

import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.utils.ContextUtils;

public class OrderContext {
    private static OrderContext instance = new OrderContext();
    private Gateway gateway = null;
    private Package aPackage = null;
    private String throughCargo = null;

    public static OrderContext getInstance() {
        return instance;
    }

    /**
     * Protected, so subclasses can exist, but getInstance always returns the eagerly created
     * shared object.
     */
    protected OrderContext() {}

    public void reset() {
        gateway = null;
        aPackage = null;
        throughCargo = null;
    }

    public void setGateway(Gateway gateway) {
        this.gateway = gateway;
    }

    public void setaPackage(Package aPackage) {
        this.aPackage = aPackage;
    }

    public void setThroughCargo(String throughCargo) {
        this.throughCargo = throughCargo;
    }

    /**
     * A gateway is required, plus a package when the gateway has packages; a gateway whose
     * hasPackages is null throws on unboxing.
     */
    Boolean isValidOrder() {
        if (gateway == null) {
            return false;
        } else {
            if (gateway.getHasPackages()) {
                if (aPackage == null) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Does not call isValidOrder, so the gateway and, for package gateways, the package must
     * already be set. Example: package Gems, amount 4.99, currency USD gives Gems(4.99USD) -
     * followed by the gateway name.
     */
    public String getOrderName() {
        if (! gateway.getHasPackages()) {
            return gateway.getName() + " - " + ContextUtils.getCurrentActivity().getResources().getString(R.string.fp__payment_thirdparty_obterex_payment);
        } else {
            return aPackage.getName() + "(" + aPackage.getRealAmount() + aPackage.getCurrency() + ") - " + gateway.getName();
        }
    }

    public String getRedirectUrl() {
        if (! isValidOrder()) {
            PLog.e("Order info is incomplete, we're unable to get redirect URL: " + gateway);
            return "";
        } else {
            Uri.Builder url = Uri.parse(gateway.getRedirectUrl()).buildUpon();

            url.appendQueryParameter("appid", ObterexThirdpartyHelper.getInstance().getPaymentAppId());
            url.appendQueryParameter("uid", ContextUtils.getCurrentUser().getUid());
            url.appendQueryParameter("channel", gateway.getChannel().toString());
            // A null pass-through string is sent as an empty parameter rather than omitted.
            url.appendQueryParameter("through_cargo", throughCargo == null ? "" : throughCargo);
            if (gateway.getHasPackages()) {
                url.appendQueryParameter("package_id", aPackage.getId().toString());
                url.appendQueryParameter("product_id", aPackage.getProductId());
                url.appendQueryParameter("dsp", aPackage.getName());
            }
            return url.toString();
        }
    }

    public String getThroughCargo() {
        return throughCargo;
    }
}
