/*
 * Persists strings and longs in a private preferences store that is looked up again from the
 * current activity on every call. Objects are stored as Java-serialized bytes, Base64-encoded
 * without line breaks, inside a string entry. The first-launch timestamp is written once and never
 * overwritten; an in-memory flag marks the launch that wrote it. The guid is computed with
 * DeviceUtils.md5 from the device id the first time it is asked for, then read back from storage
 * on every later call.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Key/value storage in the current activity's shared preferences; objects are kept Java
 * serialized. Without a current activity nothing is read or written.
 */
public class LocalStorageUtils {

    private static final String PREFS_NAME = "obterex_sdk";
    private static final String KEY_FIRST_LAUNCH_TS = "first_launch_ts";
    private static final String KEY_GUID = "guid";

    /**
     * Kept only in memory. It is true only in the process whose saveFirstLaunchIfNeed call found
     * no timestamp, so later launches read the stored value and leave it false.
     */
    private static boolean firstLaunch = false;

    private static SharedPreferences getPreferences() {
        Activity activity = ContextUtils.getCurrentActivity();
        // Each call fetches the store again, so reads and writes follow whichever activity
        // ContextUtils currently holds.
        return activity == null ? null : activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first install() on this device records its time; that launch is the first launch.
     */
    public static void saveFirstLaunchIfNeed() {
        // A stored 0 counts as "never recorded", the same as a missing key.
        if (retrieveLong(KEY_FIRST_LAUNCH_TS, 0) == 0) {
            save(KEY_FIRST_LAUNCH_TS, System.currentTimeMillis());
            firstLaunch = true;
        }
    }

    public static boolean isFirstLaunch() {
        return firstLaunch;
    }

    public static long getFirstLaunchTs() {
        return retrieveLong(KEY_FIRST_LAUNCH_TS, 0);
    }

    public static String retrieve(String key, String defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public static long retrieveLong(String key, long defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
    }

    public static void save(String key, String value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            // commit() writes synchronously, so a retrieve right after this call sees the new
            // value.
            prefs.edit().putString(key, value).commit();
        }
    }

    public static void save(String key, long value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putLong(key, value).commit();
        }
    }

    public static void wipe(String key) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().remove(key).commit();
        }
    }

    public static Object readObject(String key) {
        String encoded = retrieve(key, null);
        if (encoded == null) {
            return null;
        }
        // Decoding uses the same NO_WRAP flag as writeObject. Any failure, whether bad Base64, a
        // broken stream or an unknown class, returns null, the same as a missing key.
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeObject(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            // When serialization fails nothing is saved, so the key keeps its earlier value.
            return;
        }
        // Runs after try-with-resources has closed the stream, and closing flushes it, so the
        // buffer holds the complete serialized form.
        save(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * The stored guid, or a new one made from the device id and stored.
     */
    public static String retrieveOrCreateGuid(String deviceId) {
        String guid = retrieve(KEY_GUID, null);
        if (guid == null) {
            // Only the first computed guid is kept. A later call with a different deviceId still
            // returns the stored guid.
            guid = DeviceUtils.md5(deviceId);
            save(KEY_GUID, guid);
        }
        return guid;
    }
}
