/*
 * Result of a permission request: onSuccess, or onError with an ObterexError.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

public interface OnFacebookAskPermissionListener {
    void onSuccess();

    void onError(ObterexError error);
}
