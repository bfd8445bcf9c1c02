/*
 * Forwards a Unity analytics event to the BI singleton after parsing eventData as a JSON object;
 * if the text is not valid JSON, the event is dropped silently.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.bi.ObterexBi;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexBiWrapper {

    public static void traceEvent(String eventName, String eventData) {
        try {
            JSONObject properties = new JSONObject(eventData);
            ObterexBi.getInstance().traceEvent(eventName, properties);
        } catch (JSONException ignored) {

        }
    }
}
