/*
 * Pending events sit in a deque that add() fills until its size reaches the threshold, which
 * triggers flush(). save() and restore() move them to and from local storage as one newline-joined
 * string. Every method that touches the deque, including putBack from the request error callback,
 * is synchronized on this object, so they never interleave.
 */
package com.obterex.sdk.bi;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.bi.events.BiBaseEvent;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Buffers BI events and posts them to the BI log server in newline-joined batches of 99, signed
 * with md5("tag:timestamp:key"); a batch the server does not take is put back in front.
 */
public class BiEventQueue {
    private static final String LOG_TAG = BiEventQueue.class.getSimpleName();
    private static final String KEY_BI_EVENTS = "Bi";
    /**
     * Cap on pending events: add silently drops new events once 512 are held, and putBack stops
     * refilling at the same cap.
     */
    private static final int QUEUE_LIMIT = 512;
    private static final int REQUEST_BATCH_SIZE = 99;

    /**
     * Static, so each constructor call overwrites them, and the getters return the values of the
     * most recently built queue.
     */
    private static String appTag;
    private static String dataVersion;

    private final String appKey;
    private final String endpoint;
    private final int threshold;
    private final Deque<String> eventDeque = new LinkedBlockingDeque<>();

    public BiEventQueue(String appTag, String appKey, String dataVersion, String endpoint, int threshold) {
        BiEventQueue.appTag = appTag;
        BiEventQueue.dataVersion = dataVersion;
        this.appKey = appKey;
        this.endpoint = endpoint;
        this.threshold = threshold;
    }

    public static String getAppTag() {
        return appTag;
    }

    public static String getDataVersion() {
        return dataVersion;
    }

    public void add(BiBaseEvent e) {
        add(e.toString());
    }

    private synchronized void add(String eventJson) {
        if (eventDeque.size() < QUEUE_LIMIT) {
            eventDeque.add(eventJson);
            // With a threshold of 1 every accepted event is sent at once; a threshold above 512 is
            // never reached, so add never flushes.
            if (eventDeque.size() >= threshold) {
                flush();
            }
        }
    }

    public synchronized void save() {
        if (!eventDeque.isEmpty()) {
            LocalStorageUtils.save(KEY_BI_EVENTS, TextUtils.join("\n", eventDeque));
            eventDeque.clear();
        }
    }

    public synchronized void restore() {
        String eventsFromDisk = LocalStorageUtils.retrieve(KEY_BI_EVENTS, null);
        if (eventsFromDisk != null) {
            LocalStorageUtils.wipe(KEY_BI_EVENTS);
            // Each line goes back through add, so the cap applies and a flush can fire partway
            // through the restore.
            for (String eventJson : eventsFromDisk.split("\\n")) {
                add(eventJson);
            }
        }
    }

    public synchronized void flush() {
        // Copy then clear, so events added while requests are out land in the emptied deque; with
        // no events the loop sends nothing.
        List<String> events = new ArrayList<>(eventDeque);
        eventDeque.clear();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // One timestamp and signature are shared by every batch of this flush.
        String signature = DeviceUtils.md5(String.format("%s:%s:%s", appTag, timestamp, appKey));
        for (int start = 0; start < events.size(); start += REQUEST_BATCH_SIZE) {
            // Example: 250 events give batches [0,99), [99,198) and [198,250), sent with num=99,
            // 99 and 52; the sublist views stay valid because events is not changed afterwards.
            final List<String> batch = events.subList(start, Math.min(start + REQUEST_BATCH_SIZE, events.size()));
            final String url = String.format("%s?tag=%s&timestamp=%s&num=%d&signature=%s",
                    endpoint, appTag, timestamp, batch.size(), signature);
            NetworkUtils.add(new ObterexStringRequest(url, TextUtils.join("\n", batch),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(LOG_TAG, "BI events flushed, request: " + url);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            putBack(batch);
                        }
                    }));
        }
    }

    private synchronized void putBack(List<String> batch) {
        // Walks the batch backwards with addFirst, so it returns ahead of newer events in its
        // original order; at the cap, the batch's earliest items are the ones left out.
        for (int i = batch.size() - 1; i >= 0 && eventDeque.size() < QUEUE_LIMIT; i--) {
            eventDeque.addFirst(batch.get(i));
        }
    }
}
