/*
 * Result of a game request: its id and recipients, or an ObterexError.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

import java.util.List;

public interface OnFacebookSendGameRequestListener {
    void onSuccess(String requestId, List<String> recipients);

    void onError(ObterexError error);
}
