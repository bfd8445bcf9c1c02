/*
 * A singleton module that creates its helpers by reflection from the names in the config's
 * "adapters" array. It initializes each helper with the config object stored under that helper's
 * name, then keeps it in a map keyed by the lower-cased name. The pause, resume, login and install
 * referrer hooks call every helper in the map; as it is a HashMap, the order between helpers is
 * not fixed.
 */
package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fans lifecycle, login and install referrer calls out to every marketing helper listed in the
 * config's "adapters".
 */
public class ObterexMarketing extends BaseModule {
    private static final String LOG_TAG = ObterexMarketing.class.getSimpleName();
    private static final ObterexMarketing instance = new ObterexMarketing();

    private final Map<String, BaseMarketingHelper> marketingHelpers = new HashMap<>();

    public static ObterexMarketing getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        if (isModuleInitialized()) {
            return;
        }
        // Each helper is configured by the object under its name.
        JSONArray adapters = config.getJSONArray("adapters");
        for (int i = 0; i < adapters.length(); i++) {
            // Lower-cased before both the reflection look-up and the config read, so "ABC" in
            // adapters needs its config object under "abc".
            String helperName = adapters.getString(i).toLowerCase();
            BaseMarketingHelper helper = (BaseMarketingHelper) ReflectionUtils.getHelperInstance("marketing", helperName);
            // A missing config object or a failing initialize throws before moduleInitialized is
            // set; helpers already added stay in the map, and a retry creates and replaces them.
            helper.initialize(config.getJSONObject(helperName));
            // A name listed twice builds and initializes two helpers, and the second replaces the
            // first in the map.
            marketingHelpers.put(helperName, helper);
        }
        Log.i(LOG_TAG, "Enabled helpers: " + marketingHelpers.keySet());
        moduleConfig = config;
        moduleInitialized = true;
    }

    @Override
    public void onPause() {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onPause();
        }
    }

    @Override
    public void onResume() {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onResume();
        }
    }

    @Override
    public void onUserLogin(String uid) {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onUserLogin(uid);
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onInstallReferrerReceiver(context, intent);
        }
    }
}
