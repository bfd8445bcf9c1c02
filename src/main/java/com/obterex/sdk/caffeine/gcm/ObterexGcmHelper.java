/*
 * GCM push helper, kept as a singleton and loaded by ObterexCaffeine. initialize requires Google
 * Play services, then stores the sender id and the vibrate flag. onUserLogin starts the
 * registration service with that sender id. The listener service reads the vibrate flag and stores
 * a campaign id here. onStart checks whether the activity was launched from a push notification
 * and, if so, reports an "open" event. The report posts its parameters with Volley to the push
 * event hook and then resets the launch intent's action, so a later onStart on the same intent
 * does not report the open again.
 */
package com.obterex.sdk.caffeine.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obterex.sdk.caffeine.BaseCaffeineHelper;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexGcmHelper extends BaseCaffeineHelper {
    public static final String GCM_PUSH_ACTION = "FP_GCM_PUSH_INTENT_ACTION";
    private static final String LOG_TAG = ObterexGcmHelper.class.getSimpleName();
    /**
     * Passed to the Play services error dialog; the activity receives the dialog's result under
     * this request code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final ObterexGcmHelper instance = new ObterexGcmHelper();
    /**
     * Set by ObterexGcmListenerService when a message carries a campaign id, and read when the
     * open is reported.
     */
    public String campaignId;
    /**
     * Static, set by initialize and handed to the registration service in onUserLogin; it is null
     * until initialize succeeds.
     */
    private static String senderId;

    /**
     * Defaults to true when the config has no "enable_vibrate"; the listener service reads it
     * through isEnableVibrate.
     */
    private boolean enableVibrate = true;

    public static ObterexGcmHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws JSONException {
        // When Play services is unavailable the helper stays uninitialized, so each later
        // initialize call checks again and may show the dialog again.
        if (isHelperInitialized() || !checkPlayServices()) {
            return;
        }


        // getString throws if "sender_id" is missing; this happens before helperInitialized is
        // set.
        senderId = helperConfig.getString("sender_id");

        if (helperConfig.has("enable_vibrate")) {
            enableVibrate = helperConfig.getBoolean("enable_vibrate");
        }
        this.helperConfig = helperConfig;
        this.helperInitialized = true;
    }

    private boolean checkPlayServices() {
        Activity activity = ContextUtils.getCurrentActivity();
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode,
                                PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.e(LOG_TAG, "This device is not supported");
            }
            return false;
        }
        return true;
    }

    public boolean isEnableVibrate() {
        return enableVibrate;
    }

    public void caffeinePushEventReport(String eventType) {
        Log.i(LOG_TAG, "caffeinePushEventReport start");

        Bundle bundle = new Bundle();

        // The campaign id is not cleared after a report, so later reports carry the same id until
        // the listener stores a new one.
        if (campaignId != null) {
            bundle.putString("campaign_id", campaignId);
        }

        String gameId = ContextUtils.getGameId();
        bundle.putString("game_id", gameId);
        // A user id is sent only while an activity exists. It comes from the logged-in user, or
        // else from the cached most recent user id.
        if (ContextUtils.getCurrentActivity() != null) {
            UserInfo currentUser = ContextUtils.getCurrentUser();
            if (currentUser != null) {
                bundle.putString("obterex_id", currentUser.getUid());
            } else {
                String cacheUserID = LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_USERID, null);
                if (cacheUserID != null) {
                    bundle.putString("obterex_id", cacheUserID);
                }
            }
        }
        bundle.putString("device_type", "android");
        bundle.putString("event", eventType);

        Log.i(LOG_TAG, "caffeinePushEventReport = " + bundle.toString());

        JSONObject paramsJson = new JSONObject();
        try {
            // Every value was put as a string, so getString returns each one unchanged.
            for (String keyName : bundle.keySet()) {
                paramsJson.put(keyName, bundle.getString(keyName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        RequestQueue requestQueue = NetworkUtils.getRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(RuntimeConstantsUtils.getPushEventHook(), paramsJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i(LOG_TAG, "caffeinePushEvent resopnse = " + response.toString());
                    // "status" equal to "1" counts as success. A missing "status" throws and is
                    // logged in the catch below.
                    if (response.getString("status").equals("1")) {
                        Log.i(LOG_TAG, "Caffeine push event report success");
                    } else {
                        Log.i(LOG_TAG, "Caffeine push event report failed");
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Failed to send event hook to caffeine server");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(LOG_TAG, "Failed to send event hook to caffeine server");
            }
        });

        requestQueue.add(jsonObjectRequest);


        Intent intent = ContextUtils.getCurrentActivity().getIntent();
        // The request is only queued here. The action is reset right away, without waiting for the
        // response, so the GCM_PUSH_ACTION check in onStart fails next time.
        intent.setAction(Intent.ACTION_MAIN);
    }


    @Override
    public void onStart() {

        Log.i(LOG_TAG, "ObterexGcmHelper onStart intent action =  " + ContextUtils.getCurrentActivity().getIntent().getAction());

        String actionType = ContextUtils.getCurrentActivity().getIntent().getAction();
        // Matches the action set on the launch intent by the notification that
        // ObterexGcmListenerService builds.
        if (GCM_PUSH_ACTION.equals(actionType)) {
            caffeinePushEventReport("open");
        }
    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, "ObterexGcmHelper onResume");
    }


    @Override
    public void onUserLogin(String uid) {
        Activity activity = ContextUtils.getCurrentActivity();
        // The sender id must be set on the service before it starts, because the service receives
        // no other copy of it.
        ObterexRegisterIntentService.setSenderId(senderId);
        Intent activityIntent = new Intent(activity, ObterexRegisterIntentService.class);
        activity.startService(activityIntent);
    }
}
