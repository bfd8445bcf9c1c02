/*
 * Gives Unity a static entry point into ObterexSdk. Most calls pass straight through, including
 * login, logout and the Activity lifecycle events. install reports its result asynchronously by
 * sending a Unity message to the object stored in gameObject. logUserInfoUpdate turns its separate
 * arguments into a string map whose keys match the ones ContextUtils.onUserInfoUpdate reads.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;
import android.content.Intent;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Static bridge from Unity to ObterexSdk; install results are delivered back to Unity by message
 * on the object named in gameObject.
 */
public class ObterexSdkWrapper {
    /**
     * The two install callbacks read this shared field when they fire, not when install is called,
     * so setGameObject should run before install and the object should keep its name until a
     * result arrives.
     */
    private static String gameObject;

    public static void setGameObject(String gameObject) {
        ObterexSdkWrapper.gameObject = gameObject;
    }

    /**
     * The environment string is passed to ObterexSdk inside the meta map under the key
     * "environment".
     */
    public static void install(Activity activity, String gameId, String gameKey, String environment) {
        // The meta map carries only the environment entry; every other install input goes as its
        // own argument.
        Map<String, String> meta = new HashMap<String, String>();
        meta.put(RuntimeConstantsUtils.KEY_ENVIRONMENT, environment);
        ObterexSdk.install(activity, gameId, gameKey, meta, new ObterexSdk.OnInstallSdkListener() {
            @Override
            public void onSuccess() {
                // Success sends an empty payload, so the Unity handler can only learn that the
                // install succeeded.
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkInstallSuccess", "");
            }

            @Override
            public void onError(ObterexError error) {
                // The error is sent as a JSON string so the Unity side can parse it.
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkInstallError", error.toJsonString());
            }
        });
    }

    public static boolean isSdkInstalled() {
        return ObterexSdk.isSdkInstalled();
    }

    public static void logUserLogin(String uid) {
        ObterexSdk.logUserLogin(uid);
    }

    public static void logNewUser(String uid) {
        ObterexSdk.logNewUser(uid);
    }

    public static void logUserLogout() {
        ObterexSdk.logUserLogout();
    }

    /**
     * Arguments that are null or empty are left out of the map rather than stored as blanks, so
     * the receiver cannot tell them from absent values. For example, ("s1", null, "", "5", null,
     * false) gives {serverId=s1, userLevel=5}.
     */
    public static void logUserInfoUpdate(String serverId, String gameUserId, String gameUserName, String level, String vipLevel, boolean isPayingUser) {
        Map<String, String> updateMap = new HashMap<String, String>();
        if (serverId != null && !serverId.isEmpty()) {
            updateMap.put("serverId", serverId);
        }

        if (gameUserId != null && !gameUserId.isEmpty()) {
            updateMap.put("userId", gameUserId);
        }

        if (gameUserName != null && !gameUserName.isEmpty()) {
            updateMap.put("userName", gameUserName);
        }

        if (level != null && !level.isEmpty()) {
            updateMap.put("userLevel", level);
        }

        if (vipLevel != null && !vipLevel.isEmpty()) {
            updateMap.put("userVipLevel", vipLevel);
        }

        // A false flag adds no key at all; ContextUtils.onUserInfoUpdate treats a missing
        // "isPaidUser" key as not paying, so the result is the same.
        if (isPayingUser) {
            updateMap.put("isPaidUser", "true");
        }

        ObterexSdk.logUserInfoUpdate(updateMap);
    }

    public static void logPayment(String productId, String transactionId, String throughCargo, String purchaseData) {
        // Intentionally a no-op.
    }

    /**
     * The lifecycle methods only forward the Activity; they rely on the Unity side calling them
     * from the matching Activity callbacks.
     */
    public static void onStart(Activity activity) {
        ObterexSdk.onStart(activity);
    }

    public static void onResume(Activity activity) {
        ObterexSdk.onResume(activity);
    }

    public static void onPause(Activity activity) {
        ObterexSdk.onPause(activity);
    }

    public static void onStop(Activity activity) {
        ObterexSdk.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        ObterexSdk.onDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ObterexSdk.onActivityResult(activity, requestCode, resultCode, data);
    }
}
