/*
 * Buffers RUM events as JSON strings in a bounded deque and posts them to the log server in signed
 * batches joined by newlines. When an add brings the size to the threshold, the whole queue is
 * flushed. A flush copies and clears the deque, then posts batches of up to 99 events, and a batch
 * whose request fails is pushed back to the front. save() and restore() move queued events to and
 * from local storage as one string separated by newlines.
 */
package com.obterex.sdk.rum;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public class RumEventQueue {
  private static final String LOG_TAG = RumEventQueue.class.getSimpleName();
  private static final String KEY_RUM_EVENTS = "Rum";
  // maximum 512 events
  private static final int QUEUE_LIMIT = 512;
  // batch size
  private static final int REQUEST_BATCH_SIZE = 99;
  // app id
  private static String appId;
  // app tag
  private static String appTag;
  // app key
  private static String appKey;
  // rum version
  private static String rumVersion;
  // server url
  private static String endpoint;
  // events threshold to flush
  private static int threshold;

  // RUM events deque
  private final Deque<String> rumEventDeque;

  /**
   * These settings are static fields, so each new queue overwrites them for every instance and for
   * the static getters.
   */
  public RumEventQueue(String appId, String appTag, String appKey, String rumVersion,
                       String endpoint, int threshold) {
    this.appId = appId;
    this.appTag = appTag;
    this.appKey = appKey;
    this.rumVersion = rumVersion;
    this.endpoint = endpoint;
    this.threshold = threshold;

    // initiate data
    rumEventDeque = new LinkedBlockingDeque<>();
  }

  /**
   * Each stored line goes through add(), so the limit and threshold apply and a restore can
   * trigger flushes. Storage is wiped only if something was stored.
   */
  public void restore() {
    String eventsFromDisk = LocalStorageUtils.retrieve(KEY_RUM_EVENTS, null);
    if (eventsFromDisk != null) {
      for (String eventJson : eventsFromDisk.split("\\n")) {
        add(eventJson);
      }
      LocalStorageUtils.wipe(KEY_RUM_EVENTS);
    }
  }

  public void save() {
    synchronized (rumEventDeque) {
      if (rumEventDeque.size() != 0) {
        // Each event gets a leading newline and substring(1) drops the first one. For [a, b] this
        // builds "\na\nb" and stores "a\nb".
        String eventsToDisk = "";
        for (String eventJson : rumEventDeque) {
          eventsToDisk += "\n" + eventJson;
        }
        LocalStorageUtils.save(KEY_RUM_EVENTS, eventsToDisk.substring(1));
        rumEventDeque.clear();
      }
    }
  }

  public void add(RumBaseEvent e) {
    this.add(e.toString());
  }

  private void add(String eventJson) {
    // Once 512 events are queued, further events are discarded silently.
    if (rumEventDeque.size() < QUEUE_LIMIT) {
      synchronized (rumEventDeque) {
        rumEventDeque.add(eventJson);

        Log.i(LOG_TAG, "RUM queue size: " + rumEventDeque.size());

        // flush events if hits the threshold
        if (rumEventDeque.size() >= threshold) {
          forceFlush();
        }
      }
    }
  }

  private boolean putBack(String eventJson) {
    synchronized (rumEventDeque) {
      if (rumEventDeque.size() >= QUEUE_LIMIT) {
        return false;
      }

      // Returning false at the limit tells the caller to stop putting back the rest of the batch.
      rumEventDeque.addFirst(eventJson);
      return true;
    }
  }

  /**
   * Puts a failed batch back last first, so it keeps its order at the front.
   */
  private void putBack(ArrayList<String> batch) {
    // Example: [a, b, c] is reversed in place to [c, b, a], and each is added at the front,
    // leaving a, b, c at the head. If the limit is hit partway, the older events of the batch that
    // were not yet put back are dropped.
    Collections.reverse(batch);
    for (String eventJson : batch) {
      if (!putBack(eventJson)) {
        break;
      }
    }
  }

  /**
   * Sends every queued event; they leave the queue, and only a failed batch comes back to it.
   */
  public void forceFlush() {
    synchronized (rumEventDeque) {
      // reset events deque
      Deque<String> flushingDeque = new LinkedBlockingDeque<>(rumEventDeque);
      rumEventDeque.clear();

      // perform flush
      flush(flushingDeque);
    }
  }

  /**
   * Batches hold 99 events, so 250 events go out as three requests with num=99, 99 and 52. One
   * timestamp and signature are shared by all batches of a call.
   */
  public void flush(Deque<String> rumEventDeque) {
    ObterexStringRequest request;
    ArrayList<String> eventBatch;
    int batchCount = 0;

    String timestamp = System.currentTimeMillis() + "";
    String signature  = makeSignature(this.appTag, timestamp);
    eventBatch = new ArrayList<>();

    for (String eventJson : rumEventDeque) {
      eventBatch.add(eventJson);
      batchCount++;

      if (batchCount == REQUEST_BATCH_SIZE) {
        final String url = String.format("%s?tag=%s&timestamp=%s&num=%d&signature=%s",
            this.endpoint, this.appTag, timestamp, batchCount, signature);

        final String data = TextUtils.join("\n", eventBatch);
        // The error listener keeps a copy because eventBatch is cleared right after the request is
        // queued.
        final ArrayList<String> sentBatch = new ArrayList<>(eventBatch);

        request = new ObterexStringRequest(
            url,
            data,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                Log.i(LOG_TAG, "RUM events flushed, request: " + url);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                // retry if failed
                putBack(sentBatch);
              }
            });

        NetworkUtils.add(request);
        batchCount = 0;
        eventBatch.clear();
      }
    }

    // flush the remaining
    if (batchCount != 0) {
      // The last batch is not cleared afterwards, so its error listener uses eventBatch directly.
      final String url = String.format("%s?tag=%s&timestamp=%s&num=%d&signature=%s",
          this.endpoint, this.appTag, timestamp, batchCount, signature);
      final String data = TextUtils.join("\n", eventBatch);

      request = new ObterexStringRequest(
          url,
          data,
          new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
              Log.i(LOG_TAG, "RUM events flushed, request: " + url);
            }
          },
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              // retry if failed
              putBack(eventBatch);
            }
          });

      NetworkUtils.add(request);
    }
  }

  public static String getAppId() { return appId; }

  public static String getRumVersion() { return rumVersion; }

  /**
   * Make HTTP request signature.
   */
  private String makeSignature(String appTag, String timestamp) {
    // The signature is the MD5 of tag, timestamp and app key joined by colons.
    String input = String.format("%s:%s:%s", appTag, timestamp, this.appKey);
    return DeviceUtils.md5(input);
  }

}
