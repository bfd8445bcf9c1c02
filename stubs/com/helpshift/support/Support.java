/*
 * Stand-in for Helpshift's support screens (the support desk cannot be reached here). It keeps
 * the language, the user and the last screen asked for with its config, so a test can read them.
 */
package com.helpshift.support;

import android.app.Activity;

import com.helpshift.Core;

import java.util.Map;

public class Support implements Core.ApiProvider {

    public enum EnableContactUs {
        ALWAYS,
        NEVER,
        AFTER_VIEWING_FAQS
    }

    private static final Support instance = new Support();

    public static String language;
    public static String userIdentifier;
    /** "conversation" or "faqs". */
    public static String lastScreen;
    public static Map<String, Object> lastConfig;

    public static Support getInstance() {
        return instance;
    }

    public static void setSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }

    public static void setUserIdentifier(String userId) {
        userIdentifier = userId;
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        lastScreen = "conversation";
        lastConfig = config;
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        lastScreen = "faqs";
        lastConfig = config;
    }
}
