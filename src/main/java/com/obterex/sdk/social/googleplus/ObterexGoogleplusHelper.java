/*
 * Wraps Google Sign-In behind the shared social helper interface as one process-wide instance.
 * initialize must run first: it reads the client id from the config, then builds and connects a
 * GoogleApiClient against the current activity, and does nothing on later calls. login starts the
 * sign-in activity. The host must pass that activity's result to onActivityResult, which builds
 * the SocialUser, keeps it for getUserData and reports it through the callback saved by login.
 * logout clears the stored user and signs out, and onDestroy disconnects the client.
 */
package com.obterex.sdk.social.googleplus;

import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.googleplus.listeners.OnGoogleplusGetUserDataListener;
import com.obterex.sdk.utils.ContextUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public class ObterexGoogleplusHelper extends BaseSocialHelper implements GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = ObterexGoogleplusHelper.class.getSimpleName();
    /**
     * Request code that tags the sign-in activity, so onActivityResult can tell its result apart
     * from results of other activities.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Created eagerly, so every caller shares the same client, callback and user fields.
     */
    private static final ObterexGoogleplusHelper instance = new ObterexGoogleplusHelper();

    private ObterexCallback loginCallback;
    private GoogleApiClient googleApiClient;

    private String clientId;
    private SocialUser user;

    public static ObterexGoogleplusHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {

        if (!isHelperInitialized()) {
            // getString throws if "client_id" is absent, so initialize stops before building a
            // client and the helper stays uninitialized.
            clientId = config.getString("client_id");

            // Asks for an ID token for this client id and for the email; onActivityResult later
            // reads both from the account.
            final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientId)
                    .requestEmail()
                    .build();

            googleApiClient = new GoogleApiClient.Builder(ContextUtils.getCurrentActivity())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addOnConnectionFailedListener(this)
                    .build();

            googleApiClient.connect();

            helperConfig = config;
            helperInitialized = true;
        }
    }

    @Override
    public String getPlatformName() {
        return "gp";
    }

    @Override
    public void login(ObterexCallback callback) {
        // googleApiClient is used without a null check, so initialize must have succeeded first.
        // Clearing the default account stops sign-in from quietly reusing the account chosen last
        // time.
        googleApiClient.clearDefaultAccountAndReconnect();

        // The callback is saved before the activity starts so that onActivityResult and
        // onConnectionFailed can report to it; a later login replaces it.
        loginCallback = callback;

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        ContextUtils.getCurrentActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout() {
        user = null;
        // The sign-out result is ignored. user is already cleared, so getUserData reports an error
        // at once.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {

            @Override
            public void onResult(Status status) {
            }
        });
    }

    @Override
    public boolean isUserLoggedIn() {
        // Being logged in means only that the API client is connected, not that a sign-in has
        // completed, so user may still be null here; getUserData checks for it.
        return googleApiClient != null && googleApiClient.isConnected();
    }

    public void getUserData(OnGoogleplusGetUserDataListener listener) {
        // For example, a connected client with no completed sign-in still gets
        // GooglePlusCurrentPersonIsNull.
        if (!isUserLoggedIn() || user == null) {
            listener.onError(ObterexError.GooglePlusCurrentPersonIsNull);
            return;
        }

        listener.onSuccess(user);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(LOG_TAG, "onConnectionFailed:" + connectionResult);

        // A connection failure before the first login call has no callback to report to.
        if (loginCallback != null) {
            loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();

                String uid = account.getId();
                String nick = account.getDisplayName();
                String email = account.getEmail();
                String gender = null;
                // The ID token issued for the client id is passed as the user's token.
                String token = account.getIdToken();

                // getPhotoUrl is null when the account has no photo, and then avatar stays null.
                String avatar = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();

                // gender is passed as null because it is never read from the account.
                user = new SocialUser(uid, avatar, nick, gender, email, token);
                loginCallback.onSuccess(user.toJson());
            } else {
                // Every unsuccessful result, including a cancelled sign-in, reports the same
                // connection-failed error.
                loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers onDestroy being called before initialize has built a client.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
}
