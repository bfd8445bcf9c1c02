/*
 * Stand-in for Helpshift's core (the support desk it talks to cannot be reached here). It keeps
 * what it is given, so a test can read it: the install keys and config, the device token and the
 * pushes handed to it.
 */
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Core {

    public interface ApiProvider {
    }

    public static ApiProvider provider;
    public static String apiKey;
    public static String domain;
    public static String appId;
    public static Map<String, Object> installConfig;
    public static String deviceToken;
    public static final List<Bundle> pushes = new ArrayList<>();

    public static void init(ApiProvider apiProvider) {
        provider = apiProvider;
    }

    public static void install(Application application, String apiKey, String domain, String appId, Map<String, Object> config) {
        if (provider == null) {
            throw new IllegalStateException("Core.init() must come before Core.install()");
        }
        Core.apiKey = apiKey;
        Core.domain = domain;
        Core.appId = appId;
        Core.installConfig = config;
    }

    public static void registerDeviceToken(Context context, String token) {
        deviceToken = token;
    }

    public static void handlePush(Context context, Bundle data) {
        pushes.add(data);
    }
}
