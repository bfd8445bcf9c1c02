/*
 * Passes one service-monitoring sample from Unity, made up of service name, HTTP URL, status,
 * latency and request and response sizes, unchanged to the RUM singleton.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.rum.ObterexRum;

public class ObterexRumWrapper {

    public static void traceServiceMonitoring(String serviceName, String httpUrl, String httpStatus, int httpLatency, int requestSize, int responseSize) {
        ObterexRum.getInstance().traceServiceMonitoring(serviceName, httpUrl, httpStatus, httpLatency, requestSize, responseSize);
    }
}
