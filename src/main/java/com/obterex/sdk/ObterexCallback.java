package com.obterex.sdk;

import org.json.JSONObject;

/**
 * Result of a callApi() call that takes a Bundle and a callback.
 */
public interface ObterexCallback {
    /**
     * The error is one of the shared ObterexError codes.
     */
    void onSuccess(JSONObject result);
    void onError(ObterexError error);
}
