/*
 * A singleton module that, once initialize() has read its config, owns one BiEventQueue and
 * forwards traced events into it. Activity pause saves pending events to local storage, resume
 * restores them, and stop flushes them. It also looks up the Google Play advertising id on a
 * background thread, and records an install source from the referrer broadcast.
 */
package com.obterex.sdk.bi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.bi.events.BiBaseEvent;
import com.obterex.sdk.bi.events.EventTag;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BI module: traces the game's events, with the common attributes BiBaseEvent adds, to the BI
 * log server.
 */
public class ObterexBi extends BaseModule {
    private static final String LOG_TAG = ObterexBi.class.getSimpleName();
    private static final String KEY_INSTALL_SOURCE = "install_source";

    private static final ObterexBi instance = new ObterexBi();

    private BiEventQueue eventQueue;
    /**
     * Volatile so that the value written by the look-up thread is seen by callers on other
     * threads.
     */
    private volatile String googlePlayAdId;

    public static ObterexBi getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        if (isModuleInitialized()) {
            return;
        }
        // getString throws JSONException for any missing key, leaving the module uninitialized;
        // only cache_threshold is optional, and its default of 1 sends each event as soon as it is
        // traced.
        String biAppTag = config.getString("bi_app_tag");
        String biAppKey = config.getString("bi_app_key");
        String biDataVersion = config.getString("bi_data_version");
        String biEndpoint = config.getString("log_server_url");
        int cacheThreshold = config.optInt("cache_threshold", 1);

        eventQueue = new BiEventQueue(biAppTag, biAppKey, biDataVersion, biEndpoint, cacheThreshold);
        // Needs a current activity at this point; the id itself arrives later, asynchronously.
        loadGooglePlayAdId(ContextUtils.getCurrentActivity().getApplicationContext());
        moduleConfig = config;
        // Set last, so a throw above leaves the module open to another initialize attempt.
        moduleInitialized = true;
    }

    /**
     * Traces one of the game's events with the given properties.
     */
    public void traceEvent(String eventName, JSONObject properties) throws JSONException {
        // Tagged as a game event; each given key is put onto the event's properties, overwriting a
        // key of the same name, before trace() is called.
        BiBaseEvent e = new BiBaseEvent(eventName, EventTag.Game);
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            e.getProperties().put(key, properties.get(key));
        }
        e.trace();
    }

    public void traceEvent(BiBaseEvent e) {
        // Events traced before initialize are dropped.
        if (eventQueue != null) {
            eventQueue.add(e);
        }
    }

    /**
     * Null until the background look-up has answered.
     */
    public String getGooglePlayAdId() {
        return googlePlayAdId;
    }

    /**
     * The utm_source of the install referrer, or the whole referrer without one; null before a
     * referrer has come.
     */
    public String getInstallSource() {
        return LocalStorageUtils.retrieve(KEY_INSTALL_SOURCE, null);
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            // Prefixing "?" lets Uri parse the raw referrer as a query string:
            // "utm_source=store&utm_medium=cpc" gives "store", while "abc" has no utm_source and
            // is saved whole.
            String source = Uri.parse("?" + referrer).getQueryParameter("utm_source");
            LocalStorageUtils.save(KEY_INSTALL_SOURCE, source != null ? source : referrer);
        }
    }

    private void loadGooglePlayAdId(final Context context) {
        // getAdvertisingIdInfo blocks and must not run on the main thread, so it gets a thread of
        // its own; a failure is only logged and leaves the id null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    googlePlayAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Google Play advertising id not available: " + e);
                }
            }
        }).start();
    }

    @Override
    public void onPause() {
        if (eventQueue != null) {
            eventQueue.save();
        }
    }

    @Override
    public void onResume() {
        if (eventQueue != null) {
            eventQueue.restore();
        }
    }

    @Override
    public void onStop() {
        if (eventQueue != null) {
            eventQueue.flush();
        }
    }
}
