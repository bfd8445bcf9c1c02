package com.obterex.sdk.bi.events;

/**
 * Who an event comes from: the game itself, or the SDK.
 */
public enum EventTag {
    /**
     * traceEvent(String, JSONObject) always tags its events Game.
     */
    Game,
    Sdk
}
