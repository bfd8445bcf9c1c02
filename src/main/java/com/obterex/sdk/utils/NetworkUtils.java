package com.obterex.sdk.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue every SDK request goes through; made at the first request.
 */
public class NetworkUtils {

    private static RequestQueue requestQueue;

    /**
     * Synchronized so that concurrent first requests build a single queue. The first call needs a
     * current activity.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Using the application context keeps the long-lived queue from holding on to the
            // activity.
            requestQueue = Volley.newRequestQueue(ContextUtils.getCurrentActivity().getApplicationContext());
        }
        return requestQueue;
    }

    public static void add(Request<?> request) {
        // Answers of the app's servers are never served from the cache.
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }
}
