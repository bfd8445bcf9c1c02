/*
 * Wraps the Facebook Android SDK behind the shared social helper API. One instance, created when
 * the class loads, is configured from a JSON object and then runs login, profile and friends Graph
 * requests, game request dialogs, share dialogs and permission prompts. Login and dialog results
 * come back asynchronously through one shared CallbackManager, which only receives them when the
 * host forwards onActivityResult. Each result becomes either a success call or an ObterexError on
 * the caller's listener. Every operation reads the SDK's current access token at call time. Later
 * calls pass the CallbackManager that initialize creates, so initialize has to run before them.
 */
package com.obterex.sdk.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.obterex.sdk.utils.ContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper class for using Facebook related functions.
 */
public class ObterexFacebookHelper extends BaseSocialHelper {

    /**
     * Returns the single instance built when the class loads, with no lazy creation or locking.
     */
    public static ObterexFacebookHelper getInstance() {
        return instance;
    }

    /**
     * app_id and app_namespace are required keys, so a config missing either throws a
     * JSONException before any SDK setup. The helper then stays uninitialized. When
     * isHelperInitialized() already reports true, the whole body is skipped and the first
     * successful config stays in effect.
     */
    @Override
    public void initialize(final JSONObject config) throws Exception {
        if(!isHelperInitialized()) {
            appId = config.getString("app_id");
            appNamespace = config.getString("app_namespace");

            // Web-only login is opt-in: without this key the flag keeps its default of false. The
            // flag is applied to LoginManager only inside login.
            if (config.has("is_use_web_only_login")) {
                isLoginBehaviorUseWebOnly = config.getBoolean("is_use_web_only_login");
            }

            // Only names also present in DEFAULT_PERMISSIONS are kept; any other name is logged
            // and dropped. For example, ["email","user_posts"] becomes ["email"]. If every entry
            // is dropped the list ends up empty, and login then falls back to DEFAULT_PERMISSIONS.
            if (config.has("default_permissions")) {
                final JSONArray defaultPermissionsJsonArray = config.getJSONArray("default_permissions");
                facebookPermissionsFromConfig = new ArrayList<>();
                for(int i=0; i<defaultPermissionsJsonArray.length(); i++) {
                    if(!ObterexFacebookHelper.DEFAULT_PERMISSIONS.contains(defaultPermissionsJsonArray.getString(i))) {
                        Log.i("FacebookConfigWarnning", "Facebook default permisson config error, please check!!!");
                    } else {
                        facebookPermissionsFromConfig.add(defaultPermissionsJsonArray.getString(i));
                    }
                }
            }

            // The SDK is initialized with the current activity's application context before the
            // app id is set, so a current activity must exist when initialize runs.
            FacebookSdk.sdkInitialize(ContextUtils.getCurrentActivity().getApplicationContext());
            FacebookSdk.setApplicationId(appId);

            // One CallbackManager is shared by the login, permission, game request and share
            // callbacks, and onActivityResult feeds it.
            callbackManager = CallbackManager.Factory.create();

            // The initialized flag is set last, after every step that can throw, so a failed
            // attempt leaves the helper open to another initialize call.
            this.helperConfig = config;
            this.helperInitialized = true;
        }
    }

    @Override
    public String getPlatformName() {
        return "fb";
    }

    /**
     * When a valid token already exists, no login UI is shown: the profile is fetched straight
     * away and passed back as JSON. Otherwise the callback fires only after two steps: the login
     * flow returns through onActivityResult, then the follow-up profile request completes.
     */
    @Override
    public void login(final ObterexCallback callback) {
        if (isUserLoggedIn()) {
            getUserData(new OnFacebookGetUserDataListener() {

                @Override
                public void onSuccess(SocialUser user) {
                    callback.onSuccess(user.toJson());
                }

                @Override
                public void onError(ObterexError error) {
                    callback.onError(error);
                }

            });
        } else {

            // The behavior is set only when the flag is true. When it is false, LoginManager keeps
            // whatever behavior it already holds.
            if(isLoginBehaviorUseWebOnly) {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
            }

            // The callback is registered before the login starts, so the result routed through the
            // shared callbackManager has a handler waiting.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            getUserData(new OnFacebookGetUserDataListener() {

                                @Override
                                public void onSuccess(SocialUser user) {
                                    callback.onSuccess(user.toJson());
                                }

                                @Override
                                public void onError(ObterexError error) {
                                    callback.onError(error);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and SDK failure map to separate error codes; the
                            // FacebookException's details are not passed on.
                            callback.onError(ObterexError.FacebookUserCanceledAction);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            callback.onError(ObterexError.FacebookException);
                        }
                    });

            // The config list is null when the config had no default_permissions key, and empty
            // when every entry was rejected. Both cases request DEFAULT_PERMISSIONS.
            if(facebookPermissionsFromConfig == null || facebookPermissionsFromConfig.isEmpty()) {
                LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(),
                    DEFAULT_PERMISSIONS);
            } else {
                LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(),
                        facebookPermissionsFromConfig);
            }

        }
    }

    @Override
    public void logout() {
        // Clears the SDK's current access token, so isUserLoggedIn returns false afterwards.
        LoginManager.getInstance().logOut();
    }

    @Override
    public boolean isUserLoggedIn() {
        // A token counts only if it exists and has not expired; granted permissions are not
        // checked here.
        return getAccessToken() != null && !getAccessToken().isExpired();
    }

    /**
     * Get the player's user data, which is a {@link SocialUser}.
     */
    public void getUserData(final OnFacebookGetUserDataListener listener) {
        // Reports the error synchronously, without sending any network request.
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }

        AccessToken accessToken = getAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject profile, GraphResponse response) {
                        // A Graph error is reported as the generic FacebookException.
                        // FacebookGetUserDataFailed is used only when reading the JSON throws.
                        if (response.getError() != null) {
                            listener.onError(ObterexError.FacebookException);
                        } else {
                            Log.i(LOG_TAG, "getUserData: " + profile);
                            // Every field is optional. An absent key leaves the value null, so
                            // SocialUser can receive null for any of them.
                            String uid = null, name = null, email = null,
                                    gender = null, pic = null;
                            try {
                                if (profile.has("id")) {
                                    uid = profile.getString("id");
                                }

                                if (profile.has("name")) {
                                    name = profile.getString("name");
                                }

                                if (profile.has("email")) {
                                    email = profile.getString("email");
                                }

                                if (profile.has("gender")) {
                                    gender = profile.getString("gender");
                                }

                                // The picture URL sits at picture.data.url. If any level is
                                // missing, the exception is swallowed and pic stays null, so the
                                // user is still returned.
                                try {
                                    pic = profile.getJSONObject("picture").getJSONObject(
                                            "data").getString("url");
                                } catch (Exception e) {
                                    // profile picture url is not essential
                                }

                                // The built user is kept in the user field. Its token string is
                                // read when the response arrives, not when the request was made.
                                user = new SocialUser(uid, pic, name, gender, email,
                                        getAccessToken().getToken());

                                listener.onSuccess(user);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(ObterexError.FacebookGetUserDataFailed);
                            }
                        }
                    }

                });

        // GRAPH_FIELDS limits the response to the same fields parsed in the callback above.
        Bundle parameters = new Bundle();
        parameters.putString("fields", GRAPH_FIELDS);

        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Passes back the raw JSON array of friends from the Graph response, each entry limited to
     * GRAPH_FIELDS, with no SocialUser conversion.
     */
    public void getGameFriends(final OnFacebookGetGameFriendsListener listener) {

        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }

        GraphRequest request = GraphRequest.newMyFriendsRequest(
                getAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(
                            JSONArray jsonArray,
                            GraphResponse response) {
                        if (response.getError() != null) {
                            listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                        } else {
                            listener.onSuccess(jsonArray);
                        }
                    }
                });

        Bundle params = new Bundle();
        params.putString("fields", GRAPH_FIELDS);
        // The page size goes as the string "1000". Only the array from this single response
        // reaches the listener.
        params.putString("limit", "1000");

        request.setParameters(params);
        request.executeAsync();
    }

    public void getGameInvitableFriends(final OnFacebookGetGameFriendsListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }

        // Sends a raw GET to this path with a limit but no fields parameter, and hands back the
        // response's data array.
        String openGraphRequest = "/me/invitable_friends";
        Bundle param = new Bundle();
        param.putString("limit", "1000");
        new GraphRequest(AccessToken.getCurrentAccessToken(), openGraphRequest, param,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // A response with no JSON body or no data array throws inside the try. That case
                // is reported with the same error code as a null response.
                if(response != null) {
                    try {
                        JSONArray friendsData = response.getJSONObject().getJSONArray("data");
                        listener.onSuccess(friendsData);

                    } catch (Exception e) {
                        listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                    }
                } else {
                    listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                }
            }

        }).executeAsync();

    }

    /**
     * Shared by both sendGameRequest overloads. It checks login, builds a new dialog on the
     * current activity, registers the callback with the shared callbackManager, then shows the
     * content.
     */
    private void sendRequest(GameRequestContent content,
                             final OnFacebookSendGameRequestListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }

        GameRequestDialog requestDialog = new GameRequestDialog(
                ContextUtils.getCurrentActivity());

        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        // A success result without a request id is treated as a failure. When an
                        // id exists, it is passed on together with the recipient list.
                        if (result.getRequestId() != null) {
                            listener.onSuccess(result.getRequestId(), result.getRequestRecipients());

                        } else {
                            listener.onError(ObterexError.FacebookException);
                        }
                    }

                    @Override
                    public void onCancel() {
                        listener.onError(ObterexError.FacebookUserCanceledAction);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        listener.onError(ObterexError.FacebookException);
                    }

                });

        requestDialog.show(content);
    }

    /**
     * Builds the request content with only a message; no recipient is set.
     */
    public void sendGameRequest(String message,
                                final OnFacebookSendGameRequestListener listener) {

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message).build();

        sendRequest(content, listener);
    }

    /**
     * The platformId string is set as the recipient through setTo.
     */
    public void sendGameRequest(String platformId, String message,
                                final OnFacebookSendGameRequestListener listener) {

        GameRequestContent content = new GameRequestContent.Builder()
                .setTo(platformId).setMessage(message).build();

        sendRequest(content, listener);
    }

    /**
     * A new ShareDialog is created for the current activity on every call and registered with the
     * shared callbackManager. It is shown only when ShareDialog.canShow accepts the content's
     * concrete class, for example SharePhotoContent.
     */
    private void share(ShareContent shareContent, final OnFacebookShareListener listener) {
        Activity activity = ContextUtils.getCurrentActivity();

        ShareDialog shareDialog = new ShareDialog(activity);

        FacebookCallback<Sharer.Result> callback =
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // The post id from the SDK result is passed on unchanged.
                        listener.onSuccess(result.getPostId());
                    }

                    @Override
                    public void onCancel() {
                        listener.onError(ObterexError.FacebookUserCanceledAction);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        listener.onError(ObterexError.FacebookException);
                    }
                };

        shareDialog.registerCallback(callbackManager, callback);

        if (ShareDialog.canShow(shareContent.getClass())) {
            shareDialog.show(shareContent);
        }
    }

    /**
     * Both URL strings go through Uri.parse with no other checking.
     */
    public void shareLink(String contentTitle, String contentDescription,
                          String contentUrl, String imageUrl, final OnFacebookShareListener listener) {

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(contentTitle)
                .setContentDescription(contentDescription)
                .setContentUrl(Uri.parse(contentUrl))
                .setImageUrl(Uri.parse(imageUrl))
                .build();

        share(content, listener);
    }

    /**
     * Decodes the file into a Bitmap and delegates to the Bitmap overload. Any exception thrown
     * while decoding, building or showing is reported as FacebookException.
     */
    public void shareImage(String caption, String imageLocalPath, final OnFacebookShareListener listener) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imageLocalPath);

            shareImage(caption, bitmap, listener);
        } catch (Exception e) {
            listener.onError(ObterexError.FacebookException);
        }
    }

    /**
     * Wraps one captioned photo in photo content for the shared share path.
     */
    public void shareImage(String caption, Bitmap bitmap, final OnFacebookShareListener listener) {

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .setCaption(caption)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        share(content, listener);
    }

    /**
     * The string is parsed and set as the video's local URL, so it is treated as a location on the
     * device.
     */
    public void shareVideo(String videoUrl, final OnFacebookShareListener listener) {

        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(Uri.parse(videoUrl))
                .build();

        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .build();

        share(content, listener);
    }

    /**
     * Type names are prefixed with the namespace. For namespace "mygame", storyType "level" and
     * action "beat", og:type becomes "mygame:level" and the action type "mygame:beat". The object
     * is stored under key "level", which is also the preview property.
     */
    public void shareOpenGraphStory(String appNamespace, String action, String storyType,
                                    String title, String description, String url, String image,
                                    final OnFacebookShareListener listener) {

        // This appNamespace is the method parameter, which hides the field read in initialize, so
        // the caller's value is used.
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type",  appNamespace + ":" + storyType)
                .putString("og:title", title)
                .putString("og:url",   url)
                .putString("og:image", image)
                .putString("og:description", description)
                .build();

        ShareOpenGraphAction ogAction = new ShareOpenGraphAction.Builder()
                .setActionType(appNamespace + ":" + action)
                .putObject(storyType, object)
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(storyType)
                .setAction(ogAction)
                .build();

        share(content, listener);
    }

    /**
     * Checks only the token's granted permission set; unlike isUserLoggedIn, it ignores expiry.
     */
    public boolean hasPublishPermission() {
        AccessToken accessToken = getAccessToken();
        return accessToken != null &&
                accessToken.getPermissions().contains(PUBLISH_PERMISSION);
    }

    public boolean hasFriendsPermission() {
        AccessToken accessToken = getAccessToken();
        return accessToken != null &&
                accessToken.getPermissions().contains(FRIENDS_PERMISSION);
    }

    /**
     * Starts a read-permission login for user_friends only when there is no token or the token
     * lacks that permission. The result arrives through callbackManager.
     */
    public void askFriendsPermission(final OnFacebookAskPermissionListener listener) {
        AccessToken accessToken = getAccessToken();
        if(accessToken == null || !accessToken.getPermissions().contains(FRIENDS_PERMISSION)) {
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            listener.onSuccess();
                        }

                        @Override
                        public void onCancel() {
                            listener.onError(ObterexError.FacebookUserCanceledAction);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            listener.onError(ObterexError.FacebookException);
                        }
                    });

            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(),
                    Arrays.asList(FRIENDS_PERMISSION));
        }
    }

    /**
     * Publish permission goes through logInWithPublishPermissions rather than the read-permission
     * call used for friends.
     */
    public void askPublishPermission(final OnFacebookAskPermissionListener listener) {
        AccessToken accessToken = getAccessToken();
        if (accessToken == null || !accessToken.getPermissions().contains(PUBLISH_PERMISSION)) {
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            listener.onSuccess();
                        }

                        @Override
                        public void onCancel() {
                            listener.onError(ObterexError.FacebookUserCanceledAction);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            listener.onError(ObterexError.FacebookException);
                        }
                    });

            LoginManager.getInstance().logInWithPublishPermissions(
                    ContextUtils.getCurrentActivity(),
                    Arrays.asList(PUBLISH_PERMISSION));
        }
    }

    /**
     * The host activity's onActivityResult has to call this. Otherwise the login, permission, game
     * request and share callbacks registered above never fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Reads the SDK's current token fresh on every call rather than caching it.
     */
    private AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    private static final String LOG_TAG = ObterexFacebookHelper.class
            .getSimpleName();

    /**
     * Comma-separated field list sent with both the me request and the friends request.
     */
    private static final String GRAPH_FIELDS = "id,name,email,gender,picture";

    private static final String PUBLISH_PERMISSION = "publish_actions";

    private static final String FRIENDS_PERMISSION = "user_friends";

    /**
     * Requested by login when the config gives no usable list. It is also the set that config
     * permissions are checked against in initialize.
     */
    private static final List<String> DEFAULT_PERMISSIONS = Arrays.asList("public_profile",
            FRIENDS_PERMISSION, "email");

    /**
     * Stays null until a config with default_permissions is read.
     */
    private List<String> facebookPermissionsFromConfig;

    private String appId;

    private String appNamespace;

    private CallbackManager callbackManager;

    /**
     * Holds the most recent profile built by getUserData.
     */
    private SocialUser user;

    /**
     * Created eagerly when the class loads and returned by getInstance.
     */
    private static final ObterexFacebookHelper instance = new ObterexFacebookHelper();

    /**
     * Defaults to false unless the config sets is_use_web_only_login.
     */
    private boolean isLoginBehaviorUseWebOnly;
}
