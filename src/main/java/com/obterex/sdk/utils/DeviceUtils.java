/*
 * Static helpers with no shared state. Some read device and app details from Android services,
 * build info, the system configuration and /proc/meminfo, and mostly return them as strings.
 * Others hash, sign or decrypt strings, with hex output from one shared toHex. Several readers
 * catch failures and return null or 0 instead of throwing.
 */
package com.obterex.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device and app information, and the digests and ciphers the SDK's requests use.
 */
public class DeviceUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Null where the app may not read the phone's id.
     */
    public static String getDeviceId(Context context) {
        try {
            // Any exception, such as a SecurityException or a missing telephony service, is caught
            // and gives null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        // A failure at any step, such as a missing Wi-Fi service, gives null instead of an
        // exception.
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5(String input) {
        try {
            // The UTF-8 bytes are hashed, giving 32 lowercase hex characters.
            // IllegalStateException is thrown only if the platform has no MD5.
            return toHex(MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encryptHmacSha256(String message, String key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key's UTF-8 bytes form the HMAC key. The 32-byte result becomes 64 lowercase hex
        // characters.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return toHex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Decrypts Base64 text made by AES/CBC/PKCS5Padding under the MD5 digest of the key, with the
     * 16-byte IV in front of the cipher text.
     */
    public static String decryptAES(String data, String key) throws Exception {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // MD5 always yields 16 bytes, so the cipher runs as AES-128 whatever the length of the key
        // text.
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        // Padding is checked in doFinal, so a wrong key or damaged data usually throws there
        // rather than returning garbage.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(bytes, 0, 16)));
        // The cipher text runs from offset 16 to the end; the plain text is decoded as UTF-8.
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    public static String getCountry(Locale locale) {
        return locale.getCountry();
    }

    public static String getGameVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Null when the package manager cannot find the app's own package; getGameVersionCode
        // gives 0 in the same case.
        return info == null ? null : info.versionName;
    }

    public static int getGameVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device's total memory in bytes, from /proc/meminfo.
     */
    public static String getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // Only the first line is read, and its second field is the total in kB. "MemTotal:
            // 2048000 kB" gives 2048000 × 1024 = 2097152000 bytes. Any read or parse error gives
            // null.
            String[] fields = reader.readLine().trim().split("\\s+");
            return String.valueOf(Long.parseLong(fields[1]) * 1024);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The memory still available in bytes.
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // The available memory from ActivityManager, as a decimal string.
        return String.valueOf(info.availMem);
    }

    /**
     * "tablet" for a large or extra large screen, else "phone"; the mask picks the size bits of
     * the screen layout.
     */
    public static String getDeviceType(int sizeMask) {
        // This reads the system configuration, not the app's resources. With
        // SCREENLAYOUT_SIZE_MASK, large (3) and xlarge (4) give "tablet", while undefined (0),
        // small (1) and normal (2) give "phone". The test works because the size constants rise
        // with screen size.
        int size = Resources.getSystem().getConfiguration().screenLayout & sizeMask;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public static String getScreenSize(int sizeMask) {
        // A value that matches no case, such as undefined or one left by another mask, returns
        // "undefined".
        switch (Resources.getSystem().getConfiguration().screenLayout & sizeMask) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    /**
     * "landscape" or "portrait"; the mask picks the long-screen bits of the screen layout, which
     * are added as " long" for a long screen.
     */
    public static String getScreenOrientation(int longMask) {
        Configuration config = Resources.getSystem().getConfiguration();
        // Every orientation other than landscape is reported as "portrait".
        String orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        // With SCREENLAYOUT_LONG_MASK, a long landscape screen gives "landscape long".
        if ((config.screenLayout & longMask) == Configuration.SCREENLAYOUT_LONG_YES) {
            orientation += " long";
        }
        return orientation;
    }

    public static String getScreenDensity(DisplayMetrics metrics) {
        // Density in dots per inch as a decimal string, such as "480".
        return String.valueOf(metrics.densityDpi);
    }

    public static String getDisplayWidth(DisplayMetrics metrics) {
        // Width and height come in pixels from the DisplayMetrics the caller passes.
        return String.valueOf(metrics.widthPixels);
    }

    public static String getDisplayHeight(DisplayMetrics metrics) {
        return String.valueOf(metrics.heightPixels);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 ask only for the basic package info, which holds both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x keeps leading zeros and lowercase, so 0x0a becomes "0a". A negative byte prints
            // as its unsigned value, so -1 becomes "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
