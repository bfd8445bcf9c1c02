/*
 * Builds one analytics event as two JSON objects, filled once in the constructor. The attributes
 * object holds the event envelope: name, app tag, data version, timestamp, session and user id.
 * The properties object holds device, app-version, user-level and install details, read from the
 * current activity, the current user and the device helpers. trace logs the event and passes it to
 * ObterexBi. toString nests properties inside attributes and serializes the result.
 */
package com.obterex.sdk.bi.events;

import android.app.Activity;
import android.util.Log;

import com.obterex.sdk.bi.BiEventQueue;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BiBaseEvent {
    private static final String LOG_TAG = BiBaseEvent.class.getSimpleName();

    protected String eventName;
    /**
     * Envelope fields for the event; toString adds the properties object to it under the key
     * "properties".
     */
    protected JSONObject attributes;
    protected JSONObject properties;
    protected EventTag eventTag;

    public BiBaseEvent(String eventName, EventTag eventTag) {

        this.eventName = eventName;
        this.eventTag = eventTag;

        Activity context = ContextUtils.getCurrentActivity();

        UserInfo userInfo = ContextUtils.getCurrentUser();
        // With no current user, user id, game server id, level and vip level are all null.
        // org.json's put drops the key for a null value, so these keys are left out rather than
        // written as null.
        String userId = userInfo == null ? null : userInfo.getUid();
        String gameServerId = userInfo == null ? null : userInfo.getGameServerId();
        String level = userInfo == null ? null : userInfo.getLevel();
        String vipLevel = userInfo == null ? null : userInfo.getVipLevel();

        String versionName = DeviceUtils.getGameVersionName(context);
        int versionCode = DeviceUtils.getGameVersionCode(context);
        // Joins version name and code with a dot, so name "1.4" and code 23 give "1.4.23".
        String appVersion = versionName + "." + versionCode;

        this.attributes = new JSONObject();
        this.properties = new JSONObject();

        try {
            attributes.put("event", eventName);
            attributes.put("app_id", BiEventQueue.getAppTag());
            attributes.put("data_version", BiEventQueue.getDataVersion());
            // The epoch-millisecond timestamp is stored as a string, not a number; install_ts
            // below uses the same form.
            attributes.put("ts", "" + System.currentTimeMillis());
            attributes.put("session_id", ContextUtils.getSessionId());
            attributes.put("user_id", userId);

            properties.put("android_id", DeviceUtils.getAndroidId(context));
            properties.put("device", DeviceUtils.getDeviceName());

            if(ObterexBi.getInstance().getGooglePlayAdId() != null){
                properties.put("gaid", ObterexBi.getInstance().getGooglePlayAdId());
            }

            properties.put("app_version", appVersion);
            properties.put("gameserver_id", gameServerId);
            properties.put("os", DeviceUtils.getOsName());
            properties.put("os_version", DeviceUtils.getOsVersion());
            properties.put("ip", ContextUtils.getExternalIp());
            properties.put("lang", DeviceUtils.getLanguage(Locale.getDefault()));
            properties.put("level", level);
            properties.put("vip_level", vipLevel);
            properties.put("install_ts", "" + LocalStorageUtils.getFirstLaunchTs());
            properties.put("install_source", ObterexBi.getInstance().getInstallSource());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void trace() {
        Log.i(LOG_TAG, "BI Trace event: " + eventName + ", attributes = " + attributes + ", properties = " + properties);
        ObterexBi.getInstance().traceEvent(this);
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public EventTag getEventTag() {
        return eventTag;
    }

    @Override
    public String toString() {
        String js = "";
        try {
            // This writes into attributes itself, so after the first toString the object returned
            // by getAttributes also holds a "properties" entry. On failure the method returns an
            // empty string.
            attributes.put("properties", properties);
            js = attributes.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }
}
