/*
 * Sends verbose and error messages to Android's log under one fixed tag, so all third-party
 * payment UI output can be filtered together.
 */
package com.obterex.sdk.payment.thirdparty.util;

import android.util.Log;

/**
 * Log of the third-party payment UI.
 */
public class PLog {
    private static final String LOG_TAG = "ObterexThirdparty";

    public static void v(String message) {
        Log.v(LOG_TAG, message);
    }

    public static void e(String message) {
        Log.e(LOG_TAG, message);
    }
}
