package com.obterex.sdk.social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user signed in with a social platform, and the token that proves it.
 */
public class SocialUser {
    private final String uid;
    private final String picture;
    private final String name;
    private final String gender;
    private final String email;
    private final String accessToken;

    /**
     * Any value may be null; toJson then leaves that key out.
     */
    public SocialUser(String uid, String picture, String name, String gender, String email, String accessToken) {
        this.uid = uid;
        this.picture = picture;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.accessToken = accessToken;
    }

    /**
     * Keys "uid", "access_token", "name", "email", "gender" and "picture"; a null value leaves its
     * key out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("access_token", accessToken);
            json.put("name", name);
            json.put("email", email);
            json.put("gender", gender);
            json.put("picture", picture);
        } catch (JSONException e) {
            // On failure, the keys added so far are still returned.
            e.printStackTrace();
        }
        return json;
    }
}
