/*
 * A singleton RUM module that, once initialized from a JSON config, passes sampled events into a
 * RumEventQueue and ties that queue to the activity lifecycle. Until initialize succeeds the queue
 * is null, so tracing, flushing and the lifecycle hooks do nothing. Pausing saves queued events to
 * storage, resuming restores them, and stopping flushes everything.
 */
package com.obterex.sdk.rum;

import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.rum.events.RumAppBackgroundEvent;
import com.obterex.sdk.rum.events.RumAppForegroundEvent;
import com.obterex.sdk.rum.events.RumAppNetworkSwitchEvent;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.rum.events.RumServiceMonitoringEvent;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;

public class ObterexRum extends BaseModule {
  private static final String LOG_TAG = ObterexRum.class.getSimpleName();

  private static final ObterexRum instance = new ObterexRum();

  private RumEventQueue eventQueue;

  public static ObterexRum getInstance() { return instance; }

  @Override
  public void initialize(JSONObject config) throws Exception {
    // Repeat calls are ignored. The five string keys are required, and a missing one throws before
    // any state is set, so the module stays uninitialized and initialize can be called again.
    if (isModuleInitialized()) return;

    String rumAppId = config.getString("rum_app_id");
    String rumAppTag = config.getString("rum_app_tag");
    String rumAppKey = config.getString("rum_app_key");
    String rumVersion = config.getString("rum_version");
    String rumEndpoint = config.getString("log_server_url");

    // The default threshold of 1 makes the queue flush on every event added.
    int cacheThreshold = 1;
    if (config.has("cache_threshold")) {
      cacheThreshold = config.getInt("cache_threshold");
    }

    // optJSONObject yields null when there is no sampling entry, and that null is passed to the
    // sampler as is.
    JSONObject samplingConfig = config.optJSONObject("sampling");
    RumSampler.getInstance().initialize(samplingConfig);

    // rum components
    NetworkChangeReceiver.initialize(ContextUtils.getCurrentActivity());

    // event queue
    eventQueue =
        new RumEventQueue(rumAppId, rumAppTag, rumAppKey, rumVersion, rumEndpoint, cacheThreshold);
    moduleConfig = config;
    moduleInitialized = true;
  }

  /**
   * Always flush all of RUM events to the server no matter what current threshold is.
   */
  public void flush() {
    if (eventQueue != null) {
      eventQueue.forceFlush();
    }
  }

  /**
   * Trace RUM events.
   */
  public void traceEvent(RumBaseEvent e) {
    // Events the sampler rejects are dropped and never queued.
    if (eventQueue != null && RumSampler.getInstance().isEventShouldBeSent(e)) {
      eventQueue.add(e);
    }
  }

  /**
   * Trace app service monitoring.
   */
  public void traceServiceMonitoring(String serviceName, String httpUrl, String httpStatus, int httpLatency, int requestSize,
                                     int responseSize) {
    RumServiceMonitoringEvent e =
        new RumServiceMonitoringEvent(serviceName, httpUrl, httpStatus, httpLatency, requestSize,
            responseSize);
    e.trace();
  }

  /**
   * Network switch hook.
   */
  public void onNetworkChange(String fromType, String toType) {
    Log.i(LOG_TAG, "Network changed: " + fromType + "-->" + toType);
    RumAppNetworkSwitchEvent e = new RumAppNetworkSwitchEvent(fromType, toType);
    e.trace();
  }

  @Override
  public void onPause() {
    if (eventQueue != null) {
      // The background event is traced before the queue is written to storage and cleared.
      new RumAppBackgroundEvent().trace();
      eventQueue.save();
    }
  }

  @Override
  public void onResume() {
    if (eventQueue != null) {
      // Saved events return to the queue before the foreground event is traced.
      eventQueue.restore();
      new RumAppForegroundEvent().trace();
    }
  }

  @Override
  public void onStop() {
    if (eventQueue != null) {
      flush();
    }
  }
}
