/*
 * Exposes the Facebook helper to Unity. Each static method calls the ObterexFacebookHelper
 * singleton with an anonymous listener. Each listener reports its outcome by UnitySendMessage to
 * the game object stored by setGameObject, using a fixed method name per result and a JSON or
 * true/false payload. Unlike the account wrapper, these calls run on the caller's thread and no
 * activity is stored. The two friend-list calls do extra work: their success listeners reshape
 * each friend record on a new background thread, then post the result back to the main looper
 * before messaging Unity. Link and image shares report under one pair of Unity method names, while
 * Open Graph stories use their own pair.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;
import android.os.Handler;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;
import com.obterex.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObterexFacebookWrapper {
    /**
     * Set by setGameObject and read only when a listener fires, so it must be set before any call
     * whose result Unity expects to receive.
     */
    private static String gameObject;
    private static OnFacebookShareListener shareListener = new OnFacebookShareListener() {
        @Override
        public void onSuccess(String postId) {
            String message = "{\"post_id\": \""
                    + postId
                    + "\"}";
            UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareSuccess", message);
        }

        @Override
        public void onError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError", error.toJsonString());
        }
    };

    /**
     * This method should be called before other methods in this wrapper class.
     *
     * @param gameObjectName This parameter should come from Unity3D.
     */
    public static void setGameObject(String gameObjectName) {
        gameObject = gameObjectName;
    }

    /**
     * The permission checks return the helper's answer directly; only the ask methods report back
     * through Unity messages.
     */
    public static boolean hasFriendsPermission() {
        return ObterexFacebookHelper.getInstance().hasFriendsPermission();
    }

    public static void askFriendsPermission() {
        ObterexFacebookHelper
                .getInstance()
                .askFriendsPermission(new OnFacebookAskPermissionListener() {
                    @Override
                    public void onSuccess() {
                        // Both outcomes go to the same Unity method and differ only by the string
                        // true or false, so the details of the error are not passed on.
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskFriendsPermission", "true");
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskFriendsPermission", "false");
                    }
                });
    }

    public static boolean hasPublishPermission() {
        return ObterexFacebookHelper.getInstance().hasPublishPermission();
    }

    public static void askPublishPermission() {
        ObterexFacebookHelper
                .getInstance()
                .askPublishPermission(new OnFacebookAskPermissionListener() {
                    @Override
                    public void onSuccess() {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskPublishPermission", "true");
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskPublishPermission", "false");
                    }
                });
    }

    public static void getUserData() {
        ObterexFacebookHelper
                .getInstance()
                .getUserData(new OnFacebookGetUserDataListener() {
                    @Override
                    public void onSuccess(SocialUser user) {
                        // The user is serialized by SocialUser's own toJson, so the payload
                        // carries whatever fields that method writes.
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetUserDataSuccess", user.toJson().toString());
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetUserDataError", error.toJsonString());
                    }
                });
    }

    public static void getGameFriends() {
        ObterexFacebookHelper
                .getInstance()
                .getGameFriends(new OnFacebookGetGameFriendsListener() {
                    @Override
                    public void onSuccess(final JSONArray friends) {
                        // The Handler is bound to the current activity's main looper before the
                        // worker starts, so the worker can hand its result back to the main
                        // thread. This requires a current activity when the callback arrives.
                        Activity activity = ContextUtils.getCurrentActivity();
                        final Handler handler = new Handler(activity.getMainLooper());
                        // The conversion loop runs on a new thread, which keeps the JSON parsing
                        // off the thread that delivered the callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty list is reported as an error carrying
                                // FacebookGetFriendsDataFailed, not as an empty success array.
                                if (friends.length() > 0) {
                                    try {
                                        final JSONArray friendsJsonArray = new JSONArray();
                                        for (int i = 0; i < friends.length(); i++) {
                                            JSONObject oneFriend = friends.optJSONObject(i);
                                            // The picture URL is extracted in three steps. First
                                            // the picture value is read as text and parsed; then
                                            // its data entry is read as text and parsed; then url
                                            // is taken from that. Example:
                                            // {"id":"7","name":"Ann","picture":{"data":{"url":"u"}}}
                                            // yields pic u. A missing key at any step throws
                                            // JSONException.
                                            String pictureData = oneFriend.getString("picture");
                                            pictureData = new JSONObject(pictureData).getString("data");
                                            pictureData = new JSONObject(pictureData).getString("url");

                                            // Each output record keeps only id, name and pic, plus
                                            // gender when present, so the example above becomes an
                                            // object with id 7, name Ann and pic u.
                                            HashMap<String, String> oneFriendMap = new HashMap<>();
                                            oneFriendMap.put("id", oneFriend.getString("id"));
                                            oneFriendMap.put("name", oneFriend.getString("name"));
                                            oneFriendMap.put("pic", pictureData);
                                            if (oneFriend.has("gender")) {
                                                oneFriendMap.put("gender", oneFriend.getString("gender"));
                                            }

                                            JSONObject oneFriendsJsonObj = new JSONObject(oneFriendMap);
                                            friendsJsonArray.put(oneFriendsJsonObj);
                                        }

                                        // The whole array is sent in one message, only after every
                                        // friend has been converted. The handler makes the
                                        // UnitySendMessage call on the main thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsSuccess", friendsJsonArray.toString());
                                            }
                                        });
                                    } catch (JSONException e) {
                                        // Any JSONException aborts the loop, so one malformed
                                        // friend turns the whole call into an error. Unity
                                        // receives the generic FacebookGetFriendsDataFailed, not
                                        // the parsing exception.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                            }
                                        });
                                    }
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                        }
                                    });
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(ObterexError error) {
                        // Errors reported by the helper itself skip the worker thread and are sent
                        // directly, with the helper's own error JSON.
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsError", error.toJsonString());
                    }
                });
    }

    /**
     * Uses the same conversion, threading and empty-list rule as getGameFriends, but is fed by the
     * invitable-friends query and reports under the InvitableFriends method names.
     */
    public static void getGameInvitableFriends() {
        ObterexFacebookHelper
                .getInstance()
                .getGameInvitableFriends(new OnFacebookGetGameFriendsListener() {
                    @Override
                    public void onSuccess(final JSONArray friends) {
                        Activity activity = ContextUtils.getCurrentActivity();
                        final Handler handler = new Handler(activity.getMainLooper());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (friends.length() > 0) {
                                    try {
                                        final JSONArray friendsJsonArray = new JSONArray();
                                        for (int i = 0; i < friends.length(); i++) {
                                            JSONObject oneFriend = friends.optJSONObject(i);
                                            String pictureData = oneFriend.getString("picture");
                                            pictureData = new JSONObject(pictureData).getString("data");
                                            pictureData = new JSONObject(pictureData).getString("url");

                                            HashMap<String, String> oneFriendMap = new HashMap<>();
                                            oneFriendMap.put("id", oneFriend.getString("id"));
                                            oneFriendMap.put("name", oneFriend.getString("name"));
                                            oneFriendMap.put("pic", pictureData);
                                            if (oneFriend.has("gender")) {
                                                oneFriendMap.put("gender", oneFriend.getString("gender"));
                                            }

                                            JSONObject oneFriendsJsonObj = new JSONObject(oneFriendMap);
                                            friendsJsonArray.put(oneFriendsJsonObj);
                                        }

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsSuccess", friendsJsonArray.toString());
                                            }
                                        });
                                    } catch (JSONException e) {
                                        // Here the parsing exception is also printed before the
                                        // generic error goes to Unity.
                                        e.printStackTrace();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                            }
                                        });
                                    }
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                        }
                                    });
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameInvitableFriendsError", error.toJsonString());
                    }
                });
    }

    public static void sendGameRequest(String message) {
        ObterexFacebookHelper
                .getInstance()
                .sendGameRequest(message, new OnFacebookSendGameRequestListener() {
                    @Override
                    public void onSuccess(String requestId, List<String> recipients) {
                        // The message is built by string concatenation. With request id r1 and
                        // recipients a and b, it becomes {"request_id":
                        // "r1","platform_ids":["a","b"]}.
                        JSONArray jsonArray = new JSONArray(recipients);
                        String message = "{\"request_id\": \""
                                + requestId
                                + "\","
                                + "\"platform_ids\":"
                                + jsonArray.toString()
                                + "}";
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestSuccess", message);
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestError", error.toJsonString());
                    }
                });
    }

    /**
     * Targets a single recipient by platform id but reports through the same Unity method names as
     * sendGameRequest, so Unity cannot tell the two apart by method name.
     */
    public static void sendGameRequestWithPlatformId(String platformId, String message) {
        ObterexFacebookHelper
                .getInstance()
                .sendGameRequest(platformId, message, new OnFacebookSendGameRequestListener() {
                    @Override
                    public void onSuccess(String requestId, List<String> recipients) {
                        JSONArray jsonArray = new JSONArray(recipients);
                        String message = "{\"request_id\": \""
                                + requestId
                                + "\","
                                + "\"platform_ids\":"
                                + jsonArray.toString()
                                + "}";
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestSuccess", message);
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookSendGameRequestError", error.toJsonString());
                    }
                });
    }

    /**
     * Results go to OnFacebookShareSuccess or OnFacebookShareError, with the post id wrapped as
     * {"post_id": "..."}. shareImage reports under the same two names.
     */
    public static void shareLink(String contentTitle, String contentDescription, String contentUrl, String imageUrl) {
        ObterexFacebookHelper
                .getInstance()
                .shareLink(contentTitle, contentDescription, contentUrl, imageUrl, new OnFacebookShareListener() {
                    @Override
                    public void onSuccess(String postId) {
                        String message = "{\"post_id\": \""
                                + postId
                                + "\"}";
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareSuccess", message);
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError", error.toJsonString());
                    }
                });
    }

    public static void shareImage(String contentTitle, String contentDescription, String contentUrl, String imagePath) {
        ObterexFacebookHelper
                .getInstance()
                .shareImage(contentTitle, imagePath, new OnFacebookShareListener() {
                    @Override
                    public void onSuccess(String postId) {
                        String message = "{\"post_id\": \""
                                + postId
                                + "\"}";
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareSuccess", message);
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError", error.toJsonString());
                    }
                });
    }

    /**
     * Open Graph results use Unity method names separate from link and image shares, while the
     * payload keeps the same {"post_id": "..."} shape.
     */
    public static void shareOpenGraphStory(String appNameSpace, String action, String storyType, String title, String description, String url, String imageUrl) {
        ObterexFacebookHelper
                .getInstance()
                .shareOpenGraphStory(appNameSpace, action, storyType, title, description, url, imageUrl, new OnFacebookShareListener() {
                    @Override
                    public void onSuccess(String postId) {
                        String message = "{\"post_id\": \""
                                + postId
                                + "\"}";
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookOpenGraphStoryShareSuccess", message);
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookOpenGraphStoryShareError", error.toJsonString());
                    }
                });
    }
}
