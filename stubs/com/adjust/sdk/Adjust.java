/*
 * Stand-in for Adjust (an ad attribution service; not rebuilt here). It keeps the config it was
 * started with, whether the app is in the foreground, the events tracked and the install
 * referrers received, so a test can read them.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustConfig config;
    public static boolean resumed;
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    public static final List<String> referrers = new ArrayList<>();

    /**
     * Only stored; real Adjust starts its tracking here.
     */
    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null) {
            trackedEvents.add(event);
        }
    }
}
