package com.obterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ObterexSdkUtils {
    /**
     * Get the hashKey of the App's first signing certificate.
     *
     * @param context A context of the App.
     * @return The Base64-encoded SHA digest of the signature, or null on failure.
     */
    public static String getHashKey(Context context) {
        String sig = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    DeviceUtils.getPackageName(context),
                    PackageManager.GET_SIGNATURES);
            // An empty signatures array leaves sig null.
            for (Signature signature : info.signatures) {
                // "SHA" is the JCA name for SHA-1, so the result is a 20-byte digest, 28 Base64
                // characters plus the trailing newline that Base64.DEFAULT adds.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                sig = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                // Only the first signature is used.
                break;
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        return sig;
    }

    /**
     * Return a localized string by string name.
     *
     * @param key Name in strings.xml or any xml string file in res/values dir.
     * @return Localized string, or the key itself if it can't be resolved.
     */
    public static String getLocalizedMessage(String key) {
        // This needs a current activity, which is set by onStart(), onResume(), onPause() or
        // onActivityResult().
        Activity activity = ContextUtils.getCurrentActivity();
        // First try to query the resource ID of the key.
        int errorStrId = activity.getResources().getIdentifier(
                key, "string", activity.getPackageName());
        try {
            key = activity.getString(errorStrId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }
}
