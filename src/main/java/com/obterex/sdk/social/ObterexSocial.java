/*
 * Initializes only once. For each name in "adapters", lowercased, it creates a helper by
 * reflection, initializes it with the config object under that name and maps the name to it.
 * login, logout and isUserLoggedIn find the helper by the bundle's "social_type". Activity results
 * and onDestroy go to every loaded helper.
 */
package com.obterex.sdk.social;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.utils.ReflectionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Social sign-in: loads the helpers listed in the config's "adapters" and hands each call to the
 * helper the bundle's "social_type" names ("facebook", "googleplus").
 */
public class ObterexSocial extends BaseModule {
    private static final String LOG_TAG = ObterexSocial.class.getSimpleName();
    private static final ObterexSocial instance = new ObterexSocial();

    private final Map<String, BaseSocialHelper> socialHelpers = new HashMap<>();

    public static ObterexSocial getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // A second call returns without reloading, so config passed later has no effect.
        if (isModuleInitialized()) {
            return;
        }
        JSONArray adapters = config.getJSONArray("adapters");
        for (int i = 0; i < adapters.length(); i++) {
            // The lowercased name is both the config key and the map key. getJSONObject throws if
            // no object sits under it, which stops initialization before the module is marked
            // initialized.
            String helperName = adapters.getString(i).toLowerCase();
            BaseSocialHelper helper = (BaseSocialHelper) ReflectionUtils.getHelperInstance("social", helperName);
            helper.initialize(config.getJSONObject(helperName));
            socialHelpers.put(helperName, helper);
        }
        Log.i(LOG_TAG, "Enabled helpers: " + socialHelpers.keySet());
        moduleConfig = config;
        moduleInitialized = true;
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        return socialHelpers.containsKey(helperName);
    }

    public void login(Bundle params, ObterexCallback callback) {
        // The bundle's value is not lowercased, so only a lowercase type matches a map key.
        BaseSocialHelper helper = socialHelpers.get(params.getString("social_type"));
        // An unknown or missing social_type reports BadPlatformType instead of throwing.
        if (helper == null) {
            callback.onError(ObterexError.BadPlatformType);
        } else {
            helper.login(callback);
        }
    }

    public void logout(Bundle params) {
        BaseSocialHelper helper = socialHelpers.get(params.getString("social_type"));
        // An unknown type is ignored.
        if (helper != null) {
            helper.logout();
        }
    }

    public boolean isUserLoggedIn(Bundle params) {
        BaseSocialHelper helper = socialHelpers.get(params.getString("social_type"));
        // An unknown type counts as logged out.
        return helper != null && helper.isUserLoggedIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (BaseSocialHelper helper : socialHelpers.values()) {
            helper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        for (BaseSocialHelper helper : socialHelpers.values()) {
            helper.onDestroy();
        }
    }
}
