/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here); see FacebookSdk. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

/** Sends the request to the one friend named, or else to every friend of the user. */
public class GameRequestDialog {
    private static final int GAME_REQUEST_CODE = 64208;

    private CallbackManager callbackManager;

    /**
     * The activity is ignored, since no dialog opens here; the answer comes through finishDialog
     * instead.
     */
    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManager.Impl) callbackManager).register(GAME_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                CallbackManager.Impl.deliver(callback, resultCode, data,
                        new Result(data.getStringExtra("request_id"), data.getStringArrayListExtra("to")));
            }
        });
    }

    public void show(GameRequestContent content) {
        ArrayList<String> recipients = new ArrayList<>();
        if (content.getTo() != null) {
            recipients.add(content.getTo());
        } else {
            JSONArray friends = FacebookSdk.data().optJSONArray("friends");
            for (int i = 0; i < friends.length(); i++) {
                recipients.add(friends.optJSONObject(i).optString("id"));
            }
        }
        Intent result = new Intent();
        result.putExtra("request_id", String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000000L)));
        result.putStringArrayListExtra("to", recipients);
        FacebookSdk.finishDialog(callbackManager, GAME_REQUEST_CODE, result);
    }

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
