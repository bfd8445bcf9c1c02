/*
 * Stand-in for Adjust's install referrer receiver (Adjust is an ad attribution service; not
 * rebuilt here): hands the referrer of the install broadcast to Adjust.
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            Adjust.referrers.add(referrer);
        }
    }
}
