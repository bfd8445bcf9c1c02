/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here). Its "Facebook" is the
 * user of stubs/facebook.json with that user's friends. The login, game request and share
 * dialogs answer at once through the callback manager, as their activities' results would; a
 * test may make the next one cancel or fail with nextOutcome.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public final class FacebookSdk {
    public enum Outcome {
        SUCCESS,
        CANCEL,
        ERROR
    }

    /** What the next dialog ends with; set by a test, back to SUCCESS once used. */
    public static volatile Outcome nextOutcome = Outcome.SUCCESS;

    private static Context applicationContext;
    private static String applicationId;
    private static JSONObject data;

    /**
     * Reads no application id from the manifest, unlike the SDK, so getApplicationId stays null
     * until setApplicationId.
     */
    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setApplicationId(String appId) {
        applicationId = appId;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    /** The user, friends and invitable friends this stand-in's Facebook has. */
    public static synchronized JSONObject data() {
        if (data == null) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "facebook.json")), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new FacebookException(e.toString());
            }
        }
        return data;
    }

    /** The id of the user this Facebook signs in. */
    public static String userId() {
        return data().optJSONObject("me").optString("id");
    }

    /**
     * Ends a dialog: its result reaches the callback manager on the main thread, with the result
     * code the outcome gives.
     */
    public static void finishDialog(final CallbackManager callbackManager, final int requestCode, final Intent result) {
        final Outcome outcome = nextOutcome;
        nextOutcome = Outcome.SUCCESS;
        if (outcome == Outcome.ERROR) {
            result.putExtra("error", "The Facebook dialog failed");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbackManager.onActivityResult(requestCode,
                        outcome == Outcome.CANCEL ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            }
        });
    }
}
