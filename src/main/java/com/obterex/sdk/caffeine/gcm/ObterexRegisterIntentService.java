/*
 * Runs on the IntentService worker thread, where the blocking token request is allowed. It fetches
 * a token for the sender id set beforehand through setSenderId, and passes it to the Helpshift
 * module by API name as a Bundle under "reg_id".
 */
package com.obterex.sdk.caffeine.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.obterex.sdk.ObterexSdk;

/**
 * Gets the device's push token for the configured sender and hands it to the Helpshift module
 * when that module is enabled.
 */
public class ObterexRegisterIntentService extends IntentService {
    private static final String LOG_TAG = ObterexRegisterIntentService.class.getSimpleName();

    /**
     * Static and read only when an intent is handled, so setSenderId must run before the service
     * is started.
     */
    private static String senderId;

    public ObterexRegisterIntentService() {
        super(LOG_TAG);
    }

    public static void setSenderId(String id) {
        senderId = id;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(LOG_TAG, "GCM registration token: " + token);
            if (ObterexSdk.isModuleEnabled("helpshift")) {
                Bundle bundle = new Bundle();
                bundle.putString("reg_id", token);
                ObterexSdk.callApi("helpshift.registerDeviceToken", new Class[]{Bundle.class}, bundle);
            }
        } catch (Exception e) {
            // Any exception from the token request or from the Helpshift call ends here and is
            // only logged.
            Log.e(LOG_TAG, "Failed to get the GCM registration token", e);
        }
    }
}
