/*
 * Abstract base for marketing helpers: subclasses must implement initialize and set
 * helperInitialized and helperConfig themselves, since nothing here writes them. They override
 * only the hooks they need.
 */
package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Base for helpers loaded by ObterexMarketing; lifecycle hooks default to no-ops.
 */
public abstract class BaseMarketingHelper {

    protected boolean helperInitialized;
    protected JSONObject helperConfig;

    public abstract void initialize(JSONObject marketingConfig) throws Exception;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onUserLogin(String userId) {

    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {

    }
}
