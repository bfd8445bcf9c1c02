/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here); see FacebookSdk. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Login signs in the user of stubs/facebook.json with the permissions asked, on top of those the
 * current token has; the token lasts 60 days. Logout clears it.
 */
public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 3600 * 1000;
    private static final LoginManager instance = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Every login here is the same one, whatever the behaviour. */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    /** Replaces the callback of an earlier call. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManager.Impl) callbackManager).register(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                LoginResult result = null;
                if (resultCode == Activity.RESULT_OK && !data.hasExtra("error")) {
                    Set<String> permissions = new HashSet<>(data.getStringArrayListExtra("permissions"));
                    AccessToken current = AccessToken.getCurrentAccessToken();
                    if (current != null) {
                        permissions.addAll(current.getPermissions());
                    }
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), permissions, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
                    AccessToken.setCurrentAccessToken(token);
                    result = new LoginResult(token);
                }
                CallbackManager.Impl.deliver(callback, resultCode, data, result);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Neither login call checks the permission kind, while the SDK throws a FacebookException
        // when publish and read permissions are mixed up.
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        Intent result = new Intent();
        result.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        FacebookSdk.finishDialog(callbackManager, LOGIN_REQUEST_CODE, result);
    }
}
