/*
 * Result of a share: the post id, or an ObterexError.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

public interface OnFacebookShareListener {
    void onSuccess(String postId);

    void onError(ObterexError error);
}
