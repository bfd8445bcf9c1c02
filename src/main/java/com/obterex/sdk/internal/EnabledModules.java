/*
 * A LinkedHashMap from config name to module; each forwarding method calls the matching BaseModule
 * hook on the values in insertion order. Putting an existing name again replaces its module but
 * keeps its first position. The loops have no try/catch, so an exception from one module stops the
 * call from reaching the modules after it.
 */
package com.obterex.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.BaseModule;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The modules that are set up, by config name, in the order they were enabled; each user and
 * lifecycle call goes to every one of them.
 */
public class EnabledModules extends LinkedHashMap<String, BaseModule> {

    public void onNewUser(String uid) {
        for (BaseModule module : values()) {
            module.onNewUser(uid);
        }
    }

    public void onUserLogin(String uid) {
        for (BaseModule module : values()) {
            module.onUserLogin(uid);
        }
    }

    public void onUserLogout() {
        for (BaseModule module : values()) {
            module.onUserLogout();
        }
    }

    public void onUserInfoUpdate(Map<String, String> userInfo) {
        for (BaseModule module : values()) {
            module.onUserInfoUpdate(userInfo);
        }
    }

    public void onPayment(String productId, String orderId, String throughCargo, JSONObject purchaseData) {
        for (BaseModule module : values()) {
            module.onPayment(productId, orderId, throughCargo, purchaseData);
        }
    }

    public void onStart() {
        for (BaseModule module : values()) {
            module.onStart();
        }
    }

    public void onResume() {
        for (BaseModule module : values()) {
            module.onResume();
        }
    }

    public void onPause() {
        for (BaseModule module : values()) {
            module.onPause();
        }
    }

    public void onStop() {
        for (BaseModule module : values()) {
            module.onStop();
        }
    }

    /**
     * Nothing is removed from the map here; the modules stay registered after onDestroy.
     */
    public void onDestroy() {
        for (BaseModule module : values()) {
            module.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (BaseModule module : values()) {
            module.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The same context and intent objects go to every module in turn, so a change one module makes
     * to the intent is seen by the modules after it.
     */
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (BaseModule module : values()) {
            module.onInstallReferrerReceiver(context, intent);
        }
    }
}
