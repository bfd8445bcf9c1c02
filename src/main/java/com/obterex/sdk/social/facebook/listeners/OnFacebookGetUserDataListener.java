/*
 * Result of reading the user's data: a SocialUser, or an ObterexError.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

public interface OnFacebookGetUserDataListener {
    void onSuccess(SocialUser user);

    void onError(ObterexError error);
}
