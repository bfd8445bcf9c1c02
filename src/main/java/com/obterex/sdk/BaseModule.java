package com.obterex.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every module that ObterexSdk loads from the config; lifecycle and user hooks default
 * to no-ops, but for a new user, who is handed on as a login.
 */
public abstract class BaseModule {

    /**
     * Read by isHelperEnabled(); a null config means no helper is enabled.
     */
    protected boolean moduleInitialized;
    protected JSONObject moduleConfig;

    public abstract void initialize(JSONObject moduleConfig) throws Exception;

    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    /**
     * A module that returns true is created only at the first logNewUser() or logUserLogin().
     */
    public boolean isUserLoginRequired() {
        return false;
    }

    /**
     * A helper counts as enabled when the module's config lists it in "adapters".
     */
    public boolean isHelperEnabled(String helperName) {
        // A null config or a missing "adapters" array gives false. Names match ignoring case, so
        // "Facebook" matches "facebook".
        JSONArray adapters = moduleConfig == null ? null : moduleConfig.optJSONArray("adapters");
        for (int i = 0; adapters != null && i < adapters.length(); i++) {
            if (adapters.optString(i).equalsIgnoreCase(helperName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new user is logged in too: by default the module hears it as a login.
     */
    public void onNewUser(String uid) {
        // An override that does not call this method stops new users from reaching onUserLogin().
        onUserLogin(uid);
    }

    public void onUserLogin(String uid) {

    }

    public void onUserLogout() {

    }

    public void onUserInfoUpdate(Map<String, String> userInfo) {

    }

    public void onPayment(String productId, String orderId, String throughCargo, JSONObject purchaseData) {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {

    }
}
