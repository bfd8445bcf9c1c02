/*
 * Reads the network type once in initialize. On each connectivity broadcast it reads the type
 * again. Only when the new type differs from the stored one does it store it and report both types
 * to ObterexRum. The type lives in a static field shared by all receiver instances and read by
 * getCurrentNetworkType.
 */
package com.obterex.sdk.rum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the current network type ("wifi", "mobile", "other" or "none") and tells ObterexRum when it
 * changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Null until initialize runs.
     */
    private static String currentNetworkType;

    /**
     * Registers a receiver each call; ObterexRum calls it once.
     */
    public static void initialize(Context context) {
        // Read before registering, so the first broadcast compares against a real value instead of
        // null.
        currentNetworkType = readNetworkType(context);
        // Registered on the application context, so the receiver is not tied to an activity's
        // lifetime.
        context.getApplicationContext().registerReceiver(new NetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static String getCurrentNetworkType() {
        return currentNetworkType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String fromType = currentNetworkType;
        String toType = readNetworkType(context);
        // toType is never null, so this comparison works even while fromType is still null.
        if (!toType.equals(fromType)) {
            currentNetworkType = toType;
            ObterexRum.getInstance().onNetworkChange(fromType, toType);
        }
    }

    private static String readNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, a network that is not connected and a missing ConnectivityManager all
        // count as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }
}
