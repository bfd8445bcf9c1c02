/*
 * Exposes device and display facts to Unity as strings by forwarding each call to DeviceUtils.
 * Calls that need an Activity take it from ContextUtils, so ContextUtils.initialize or
 * setCurrentActivity must have run first.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

import java.util.Locale;

public class ObterexSdkUtilsWrapper {

    public static String getTotalMemory() {
        return DeviceUtils.getTotalMemory();
    }

    public static String getAvailableMemory() {
        // Available memory is read through the Activity held by ContextUtils, not through a
        // parameter.
        return DeviceUtils.getAvailableMemory(ContextUtils.getCurrentActivity());
    }

    public static String getDeviceName() {
        return DeviceUtils.getDeviceName();
    }

    public static String getOsName() {
        return DeviceUtils.getOsName();
    }

    public static String getOsVersion() {
        return DeviceUtils.getOsVersion();
    }

    public static String getCountry() {
        // The country comes from the JVM default locale at call time, so a locale change made
        // after startup shows up on the next call.
        return DeviceUtils.getCountry(Locale.getDefault());
    }

    public static String getDeviceType() {
        return DeviceUtils.getDeviceType(Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    public static String getScreenSize() {
        return DeviceUtils.getScreenSize(Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    public static String getScreenOrientation() {
        return DeviceUtils.getScreenOrientation(Configuration.SCREENLAYOUT_LONG_MASK);
    }

    public static String getScreenDensity() {
        // getCurrentActivity can return null before ContextUtils has an Activity, and then
        // activity.getResources() throws a NullPointerException; the display width and height
        // calls below share this precondition.
        Activity activity = ContextUtils.getCurrentActivity();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return DeviceUtils.getScreenDensity(metrics);
    }

    public static String getDisplayWidth() {
        Activity activity = ContextUtils.getCurrentActivity();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return DeviceUtils.getDisplayWidth(metrics);
    }

    public static String getDisplayHeight() {
        Activity activity = ContextUtils.getCurrentActivity();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return DeviceUtils.getDisplayHeight(metrics);
    }
}
