/*
 * Singleton module that loads, by reflection, each helper named in the config's "adapters" array
 * and initializes it with the config section under the same lowercased name. It then forwards
 * onStart and onUserLogin to every loaded helper. initialize does nothing once the module is
 * initialized, so a second call with a different config has no effect.
 */
package com.obterex.sdk.caffeine;

import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexCaffeine extends BaseModule {
    private static final String LOG_TAG = ObterexCaffeine.class.getSimpleName();
    private static final ObterexCaffeine instance = new ObterexCaffeine();

    /**
     * Keyed by lowercased helper name and filled only by initialize; the lifecycle methods read
     * it.
     */
    private Map<String, BaseCaffeineHelper> caffeineHelpers;

    public static ObterexCaffeine getInstance() {
        return instance;
    }

    private ObterexCaffeine() {
        super();
        caffeineHelpers = new HashMap<>();
    }

    @Override
    public void initialize(JSONObject caffeineConfig) throws Exception {

        if (isModuleInitialized()) {
            return;
        }

        // getJSONArray throws if "adapters" is absent, and the module stays uninitialized.
        JSONArray helpers = caffeineConfig.getJSONArray("adapters");

        for (int i = 0; i < helpers.length(); i++) {
            // Names are lowercased before the section lookup, so an adapter listed as "GCM" needs
            // its config under the key "gcm".
            String helperName = helpers.getString(i).toLowerCase();
            JSONObject helperConfig = caffeineConfig.getJSONObject(helperName);
            BaseCaffeineHelper helperInstance = getHelper(helperName);
            // Any exception from loading or initializing a helper propagates and ends the loop
            // before moduleInitialized is set. A later call runs the loop again, and put replaces
            // entries of the same name.
            helperInstance.initialize(helperConfig);

            caffeineHelpers.put(helperName, helperInstance);
        }

        Log.i(LOG_TAG, "Enabled helpers: " + caffeineHelpers.keySet());

        this.moduleConfig = caffeineConfig;
        moduleInitialized = true;
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }

    private BaseCaffeineHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String helperLowerCase = helperName.toLowerCase();

        // Name "gcm" resolves to com.obterex.sdk.caffeine.gcm.ObterexGcmHelper; the class must
        // expose a static getInstance. An empty name fails at charAt(0).
        String helperClassName = String.format("com.obterex.sdk.caffeine.%s.Obterex%c%sHelper", helperLowerCase, Character.toUpperCase(helperLowerCase.charAt(0)), helperLowerCase.substring(1));

        // The cast throws ClassCastException if getInstance returns something other than a
        // BaseCaffeineHelper.
        return (BaseCaffeineHelper) ReflectionUtils.invokeStaticMethod(helperClassName, "getInstance", null);
    }

    @Override
    public void onStart() {
        // HashMap iteration has no fixed order, so helpers are called in an unspecified order.
        for (String helperName : caffeineHelpers.keySet()) {
            BaseCaffeineHelper caffeineHelper = caffeineHelpers.get(helperName);
            caffeineHelper.onStart();
        }
    }

    @Override
    public void onUserLogin(String obterexId) {
        for (String helperName : caffeineHelpers.keySet()) {
            BaseCaffeineHelper caffeineHelper = caffeineHelpers.get(helperName);
            caffeineHelper.onUserLogin(obterexId);
        }
    }
}
