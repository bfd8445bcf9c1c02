/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here); see FacebookSdk. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

/** Shares any of the four content kinds; the post gets an id of the user's. */
public class ShareDialog {
    private static final int SHARE_REQUEST_CODE = 64207;

    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
    }

    /**
     * True for any ShareContent type here, whereas the SDK also checks that the device can show
     * that kind, such as through an installed app.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType != null && ShareContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManager.Impl) callbackManager).register(SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                CallbackManager.Impl.deliver(callback, resultCode, data, new Sharer.Result(data.getStringExtra("post_id")));
            }
        });
    }

    public void show(ShareContent content) {
        Intent result = new Intent();
        result.putExtra("post_id", FacebookSdk.userId() + "_" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L));
        FacebookSdk.finishDialog(callbackManager, SHARE_REQUEST_CODE, result);
    }
}
