/*
 * Builds a service_monitoring RUM event for one HTTP call, adding its service name, URL, status,
 * latency, request and response sizes, and the current network type to the inherited properties.
 */
package com.obterex.sdk.rum.events;

import com.obterex.sdk.rum.NetworkChangeReceiver;

import org.json.JSONException;

public class RumServiceMonitoringEvent extends RumBaseEvent {

    public RumServiceMonitoringEvent(String serviceName, String url, String statusCode,
                                     int latency, int reqSize, int respSize) {
        super("service_monitoring");

        // Runs after super(), so these fields sit beside the base properties already filled in.
        try {
            properties.put("service_name", serviceName);
            properties.put("http_url", url);
            properties.put("http_status", statusCode);
            properties.put("http_latency", latency);
            properties.put("request_size", reqSize);
            properties.put("response_size", respSize);
            properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
