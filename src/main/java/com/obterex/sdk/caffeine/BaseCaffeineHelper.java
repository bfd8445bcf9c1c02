package com.obterex.sdk.caffeine;

import org.json.JSONObject;

/**
 * Base for helpers loaded by ObterexCaffeine; lifecycle hooks default to no-ops.
 */
public abstract class BaseCaffeineHelper {

    protected boolean helperInitialized;
    protected JSONObject helperConfig;

    public abstract void initialize(JSONObject caffeineConfig) throws Exception;

    public String getHelperName() {
        // ObterexGcmHelper yields "gcm", matching the config key used to load it.
        return getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onUserLogin(String userId) {

    }

}
