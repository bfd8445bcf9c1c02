/*
 * A singleton marketing helper that starts the Adjust attribution SDK from a JSON config. It
 * forwards activity pause and resume to Adjust, tracks a launch event when a user logs in, and
 * hands install-referrer intents to Adjust's receiver. initialize must run first, because
 * onUserLogin relies on the event token it reads and Adjust needs onCreate before tracking.
 */
package com.obterex.sdk.marketing.adjust;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.adjust.sdk.LogLevel;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import org.json.JSONObject;

public class ObterexAdjustHelper extends BaseMarketingHelper {

    private static final String LOG_TAG = ObterexAdjustHelper.class.getSimpleName();
    private static final ObterexAdjustHelper instance = new ObterexAdjustHelper();

    /**
     * False unless the config explicitly sets "enable_resend_event".
     */
    private boolean isResendEventEnabled;
    private String appToken;
    private String firstLaunchEventToken;

    public static ObterexAdjustHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject jsonConf) throws Exception {
        // Repeat calls are ignored. A missing token throws JSONException before the flag is set,
        // so a later call retries.
        if (!isHelperInitialized()) {
            appToken = jsonConf.getString("app_token");
            firstLaunchEventToken = jsonConf.getString("first_launch_event_token");
            // Optional key; if it is absent, the previous value (false by default) is kept.
            if (jsonConf.has("enable_resend_event")) {
                isResendEventEnabled = jsonConf.getBoolean("enable_resend_event");
            }
            String environment = RuntimeConstantsUtils.getEnvironment();

            AdjustConfig config = new AdjustConfig(ContextUtils.getCurrentActivity(), appToken, environment);
            // Verbose logging is enabled whatever environment is returned.
            config.setLogLevel(LogLevel.VERBOSE);
            Adjust.onCreate(config);

            helperConfig = jsonConf;
            helperInitialized = true;
        }
    }

    @Override
    public void onPause() {
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        Adjust.onResume();
    }

    @Override
    public void onUserLogin(String uid) {
        // The event is sent on first launch, or on every login when resend is enabled. For
        // example, with resend off and not a first launch, nothing is tracked.
        if (ObterexSdk.isFirstLaunch() || isResendEventEnabled) {
            AdjustEvent event = new AdjustEvent(firstLaunchEventToken);
            // The logged-in uid is attached as the "fpid" callback parameter.
            event.addCallbackParameter("fpid", uid);
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        Log.i(LOG_TAG, "Adjust send install referrer");
        // A new receiver is made on each call and simply handles the incoming intent.
        AdjustReferrerReceiver referrerReceiver = new AdjustReferrerReceiver();
        referrerReceiver.onReceive(context, intent);
    }

}
