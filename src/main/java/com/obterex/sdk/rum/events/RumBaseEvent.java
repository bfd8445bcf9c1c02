/*
 * Builds a RUM event as two JSON objects: attributes identify the app, event, device, session and
 * user, while properties describe the app version, device, OS and network address. Subclasses add
 * fields to properties after this constructor runs; trace() hands the event to the ObterexRum
 * instance, and toString() nests properties inside attributes for output.
 */
package com.obterex.sdk.rum.events;

import android.app.Activity;
import android.util.Log;

import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.rum.RumEventQueue;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RumBaseEvent {
    private static final String LOG_TAG = RumBaseEvent.class.getSimpleName();

    protected JSONObject attributes;
    protected JSONObject properties;
    protected String eventName;


    /**
     * Reads the current activity, user and session at construction, so the event carries the state
     * of that moment, not of the later trace() call.
     */
    public RumBaseEvent(String event) {
        this.eventName = event;

        Activity act = ContextUtils.getCurrentActivity();
        UserInfo user = ContextUtils.getCurrentUser();
        String userId = user == null ? null : user.getUid();
        // Version name and code joined with a dot, e.g. name "2.1" and code 37 give "2.1.37".
        String appVersion = DeviceUtils.getGameVersionName(act) + "." +
                DeviceUtils.getGameVersionCode(act);

        attributes = new JSONObject();
        properties = new JSONObject();
        try {
            attributes.put("app_id", RumEventQueue.getAppId());
            attributes.put("data_version", RumEventQueue.getRumVersion());
            attributes.put("event", event);
            attributes.put("rum_id", DeviceUtils.getAndroidId(act));
            // The timestamp is stored as a string of epoch milliseconds, not as a number.
            attributes.put("ts", "" + System.currentTimeMillis());
            attributes.put("session_id", ContextUtils.getSessionId());
            // With no current user, userId is null, and org.json's put with a null value removes
            // the key, so user_id is absent.
            attributes.put("user_id", userId);

            properties.put("app_version", appVersion);
            properties.put("device", DeviceUtils.getDeviceName());
            properties.put("os", DeviceUtils.getOsName());
            properties.put("os_version", DeviceUtils.getOsVersion());
            properties.put("ip", ContextUtils.getExternalIp());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trace() {
        Log.i(LOG_TAG, "RUM Trace event: " + this.eventName);
        ObterexRum.getInstance().traceEvent(this);
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        String result = "";
        try {
            // Writes properties into attributes itself; the same key is overwritten on each call,
            // so repeated calls don't nest twice.
            attributes.put("properties", properties);
            result = attributes.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
