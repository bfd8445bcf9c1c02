package com.obterex.sdk.social;

import android.content.Intent;

import com.obterex.sdk.ObterexCallback;

import org.json.JSONObject;

/**
 * Base for the sign-in helpers loaded by ObterexSocial; lifecycle hooks default to no-ops.
 */
public abstract class BaseSocialHelper {

    /**
     * Subclasses set both in initialize; isHelperInitialized reads only the flag.
     */
    protected boolean helperInitialized;
    protected JSONObject helperConfig;

    public abstract void initialize(JSONObject socialConfig) throws Exception;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    /**
     * The prefix of the helper's platform ids, such as "fb" in "fb:123".
     */
    public abstract String getPlatformName();

    /**
     * Signs the user in; success gives SocialUser.toJson().
     */
    public abstract void login(ObterexCallback callback);

    public abstract void logout();

    public abstract boolean isUserLoggedIn();

    /**
     * No-op by default. ObterexSocial passes every activity result to every helper, so each must
     * ignore request codes that are not its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * No-op by default; called for every loaded helper.
     */
    public void onDestroy() {

    }
}
