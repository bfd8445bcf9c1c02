/*
 * Stand-in for Google Play services sign-in (a sign-in service, not rebuilt here). The sign-in
 * intent opens this "account chooser"; its result signs in the device's Google account (made
 * from the device's Android id), with an ID token for the client id asked, or nothing when the
 * player backs out.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SignInActivity {
    public static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** The result data the account chooser ends with; null when the player backs out. */
    public static Intent result(Context context, Intent signInIntent, int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = String.valueOf(Math.abs((long) device.hashCode()) + 100000000000L);
        // A real Google ID token is a signed three-part JWT; this one is only the Base64 claims.
        String claims = "{\"sub\":\"" + id + "\",\"aud\":\"" + signInIntent.getStringExtra("client_id") + "\"}";
        return new Intent()
                .putExtra("id", id)
                .putExtra("name", "Google Player")
                .putExtra("email", signInIntent.getBooleanExtra("email", false) ? "player" + id + "@gmail.example" : null)
                .putExtra("id_token", Base64.encodeToString(claims.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
    }

    public static GoogleSignInApi api() {
        return API;
    }

    private static final GoogleSignInApi API = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions();
            return new Intent(ACTION).putExtra("client_id", options.getServerClientId())
                    .putExtra("email", options.isEmailRequested());
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(0));
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("id") == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name"),
                    data.getStringExtra("email"), data.getStringExtra("id_token")));
        }
    };
}
