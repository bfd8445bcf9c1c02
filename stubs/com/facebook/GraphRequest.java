/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here); see FacebookSdk. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers "/me", "/me/friends" and "/me/invitable_friends" for the signed-in user; the friend
 * lists need the user_friends permission.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "/me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Here the answer is built at once on the calling thread from stubs/facebook.json, and only
     * the callback is posted to the main thread; the SDK sends the request over the network in the
     * background.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        }
        try {
            JSONObject data = FacebookSdk.data();
            if (graphPath.equals("/me")) {
                return new GraphResponse(fields(data.getJSONObject("me")), null);
            }
            String list = graphPath.equals("/me/friends") ? "friends" : graphPath.equals("/me/invitable_friends") ? "invitable_friends" : null;
            if (list == null || !accessToken.getPermissions().contains("user_friends")) {
                return new GraphResponse(null, new FacebookRequestError("Not allowed: " + graphPath));
            }
            JSONArray friends = data.getJSONArray(list);
            int limit = Integer.parseInt(parameters.getString("limit", "25"));
            JSONArray page = new JSONArray();
            for (int i = 0; i < friends.length() && i < limit; i++) {
                page.put(fields(friends.getJSONObject(i)));
            }
            // The page has only "data", with no paging cursors as Graph API answers carry, so
            // friends past the limit can't be fetched.
            return new GraphResponse(new JSONObject().put("data", page), null);
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }

    /** Only the fields asked for, when the request names them. */
    private JSONObject fields(JSONObject object) throws Exception {
        String fields = parameters.getString("fields");
        if (fields == null) {
            return object;
        }
        List<String> names = Arrays.asList(fields.split(","));
        JSONObject picked = new JSONObject();
        for (String name : names) {
            if (object.has(name)) {
                picked.put(name, object.get(name));
            }
        }
        return picked;
    }
}
