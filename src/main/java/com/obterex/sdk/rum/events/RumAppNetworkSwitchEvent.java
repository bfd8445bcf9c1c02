/*
 * An event named "network_switch" whose properties record the network types before and after,
 * under "from_state" and "to_state".
 */
package com.obterex.sdk.rum.events;

import org.json.JSONException;

public class RumAppNetworkSwitchEvent extends RumBaseEvent {

    public RumAppNetworkSwitchEvent(String fromType, String toType) {
        super("network_switch");
        try {
            properties.put("from_state", fromType);
            properties.put("to_state", toType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
