/*
 * Result of reading the user's data: a SocialUser, or an ObterexError.
 */
package com.obterex.sdk.social.googleplus.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

public interface OnGoogleplusGetUserDataListener {
    void onSuccess(SocialUser user);

    void onError(ObterexError error);
}
