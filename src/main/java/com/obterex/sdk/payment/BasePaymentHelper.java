/*
 * Abstract base for payment helpers: initialize is required, every hook defaults to doing nothing,
 * and canMakePurchases reports false unless a subclass overrides it. Nothing here sets
 * helperInitialized or helperConfig, so subclasses must do so.
 */
package com.obterex.sdk.payment;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Base for helpers loaded by ObterexPayment; lifecycle hooks default to no-ops.
 */
public abstract class BasePaymentHelper {

    protected boolean helperInitialized;
    protected JSONObject helperConfig;

    public abstract void initialize(JSONObject paymentConfig) throws Exception;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public boolean canMakePurchases() {
        return false;
    }

    public void onUserLogin(String userId) {

    }

    public void onUserLogout() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }
}
