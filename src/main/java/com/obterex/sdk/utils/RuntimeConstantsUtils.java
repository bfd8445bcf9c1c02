/*
 * Holds every setting in one static map that gets its defaults when the class loads. update merges
 * entries into it, so keys an update leaves out keep their previous value and the latest update
 * wins. Getters read the map on each call, so callers always see the current value. isProduction
 * is true only when the environment string is exactly "production", and the default environment is
 * sandbox.
 */
package com.obterex.sdk.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Settings of the running SDK: environment, config version and the endpoints of the app's
 * servers. The settings given to install() replace the defaults key by key.
 */
public class RuntimeConstantsUtils {

    public static final String KEY_ENVIRONMENT = "environment";
    public static final String KEY_CONFIG_VERSION = "config_version";
    public static final String KEY_CONFIG_ENDPOINT = "config_endpoint";
    public static final String KEY_PASSPORT_SERVER_ENDPOINT = "passport_server_endpoint";
    public static final String KEY_PASSPORT_CLIENT_ENDPOINT = "passport_client_endpoint";
    public static final String KEY_PUSH_EVENT_HOOK = "push_event_hook";

    /**
     * Can also hold keys other than these constants, because update copies every entry it
     * receives.
     */
    private static final Map<String, String> settings = new HashMap<>();

    static {
        settings.put(KEY_ENVIRONMENT, "sandbox");
        settings.put(KEY_CONFIG_VERSION, "4.0");
        settings.put(KEY_CONFIG_ENDPOINT, "https://config.obterex.example/config");
        settings.put(KEY_PASSPORT_SERVER_ENDPOINT, "https://passport.obterex.example/server_api");
        settings.put(KEY_PASSPORT_CLIENT_ENDPOINT, "https://passport.obterex.example/client_api");
        settings.put(KEY_PUSH_EVENT_HOOK, "https://push-hook.example/push/event_hook");
    }

    public static void update(Map<String, String> updates) {
        if (updates != null) {
            // An entry with a null value is stored as null, and the matching getter then returns
            // null instead of the default.
            settings.putAll(updates);
        }
    }

    public static String getEnvironment() {
        return settings.get(KEY_ENVIRONMENT);
    }

    public static boolean isProduction() {
        // The comparison is case-sensitive, and a null environment gives false.
        return "production".equals(getEnvironment());
    }

    public static String getConfigVersion() {
        return settings.get(KEY_CONFIG_VERSION);
    }

    public static String getConfigEndpoint() {
        return settings.get(KEY_CONFIG_ENDPOINT);
    }

    public static String getPassportServerEndpoint() {
        return settings.get(KEY_PASSPORT_SERVER_ENDPOINT);
    }

    public static String getPassportClientEndpoint() {
        return settings.get(KEY_PASSPORT_CLIENT_ENDPOINT);
    }

    public static String getPushEventHook() {
        return settings.get(KEY_PUSH_EVENT_HOOK);
    }

    /**
     * The device's language as a tag, e.g. "en" or "zh-TW".
     */
    public static String getLanguageTag() {
        // The tag uses hyphens, so a default locale of en_US gives "en-US".
        return Locale.getDefault().toLanguageTag();
    }
}
