/*
 * Result of fetching game friends: a JSON array, or an ObterexError.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

import org.json.JSONArray;

public interface OnFacebookGetGameFriendsListener {
    void onSuccess(JSONArray friends);

    void onError(ObterexError error);
}
