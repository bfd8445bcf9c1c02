package com.obterex.sdk.rum;

import com.obterex.sdk.rum.events.RumBaseEvent;

import java.util.Random;

import org.json.JSONObject;

/**
 * Decides which RUM events are sent. The config's "sampling" object gives a rate from 0 to 1 by
 * event name; an event without a rate, or no sampling config at all, is always sent.
 */
public class RumSampler {
    private static final RumSampler instance = new RumSampler();

    private final Random random = new Random();
    private JSONObject samplingConfig;

    public static RumSampler getInstance() {
        return instance;
    }

    public void initialize(JSONObject samplingConfig) {
        this.samplingConfig = samplingConfig;
    }

    public boolean isEventShouldBeSent(RumBaseEvent e) {
        if (samplingConfig == null) {
            return true;
        }
        // The rate is looked up by the event's "event" attribute; an event name with no rate gets
        // 1.
        double rate = samplingConfig.optDouble(e.getAttributes().optString("event"), 1);
        // nextDouble is in [0, 1), so a rate of 1 always sends and 0 never does; e.g. 0.25 sends
        // about one event in four.
        return random.nextDouble() < rate;
    }
}
