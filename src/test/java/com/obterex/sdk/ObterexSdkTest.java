package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.obterex.sdk.caffeine.gcm.ObterexRegisterIntentService;
import com.obterex.sdk.unity3d.ObterexRumWrapper;
import com.obterex.sdk.unity3d.ObterexSdkUtilsWrapper;
import com.obterex.sdk.unity3d.ObterexSdkWrapper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ObterexSdkTest extends SdkTestBase {

    @Test
    public void installLoadsConfigAndCachesIt() throws Exception {
        install(GAME_KEY);
        assertTrue(ObterexSdk.isSdkInstalled());
        // A successful install sends an empty string as its message payload.
        assertEquals("", UnityPlayer.lastMessage("OnObterexSdkInstallSuccess"));

        // The next launch reads the cached config, even with the config server gone.
        newLaunch();
        // The endpoint points at a local address where no config server answers, so the second
        // install can only succeed from the stored config.
        RuntimeConstantsUtils.update(Collections.singletonMap("config_endpoint", "http://127.0.0.1:9/config"));
        // Cleared so that lastMessage can only find a message sent by the second install.
        UnityPlayer.messages.clear();
        install(GAME_KEY);
        assertEquals("", UnityPlayer.lastMessage("OnObterexSdkInstallSuccess"));
    }

    @Test
    public void wrongGameKeyIsRefused() throws Exception {
        install("wrong-key");
        String error = UnityPlayer.lastMessage("OnObterexSdkInstallError");
        assertNotNull(error);
        // The error payload is a JSON object whose "code" holds the ObterexError code.
        assertEquals(ObterexError.InvalidConfigRequestData.getErrorCode(), new JSONObject(error).getInt("code"));
    }

    @Test
    public void configOutsideVersions3And4ComesAsAPlainObject() throws Exception {
        RuntimeConstantsUtils.update(Collections.singletonMap("config_version", "2.0"));
        try {
            install(GAME_KEY);
        } finally {
            // Restored so that later tests, which share the static settings, request version 4.0
            // again.
            RuntimeConstantsUtils.update(Collections.singletonMap("config_version", "4.0"));
        }
        assertTrue(ObterexSdk.isModuleEnabled("rum"));
    }

    @Test
    public void lifecycleCallsBeforeInstallAreReplayedInOrder() throws Exception {
        // These calls come before install. The test expects their foreground and background
        // events, followed by the new foreground event, to reach the server after the clear, in
        // that order.
        ObterexSdk.onResume(activity);
        ObterexSdk.onPause(activity);
        install(GAME_KEY);
        servers.rumEvents.clear();
        ObterexSdk.onResume(activity);
        // await gives up after five seconds without failing, so a missing event surfaces in the
        // assertion below instead.
        await(() -> servers.rumEvents.size() == 3);
        List<String> events = new ArrayList<>();
        for (String event : servers.rumEvents) {
            events.add(new JSONObject(event).getString("event"));
        }
        assertEquals(Arrays.asList("app_foreground", "app_background", "app_foreground"), events);
    }

    @Test
    public void callApiReachesAnEnabledModuleAndRejectsMalformedNames() throws Exception {
        // This config spells the module "Rum".
        JSONObject config = servers.games.getJSONObject(GAME_ID).getJSONObject("config");
        // Index 2 of the modules array holds the rum entry, as the restore in finally shows.
        config.getJSONArray("modules").put(2, "Rum");
        config.put("Rum", config.remove("rum"));
        try {
            install(GAME_KEY);
        } finally {
            config.getJSONArray("modules").put(2, "rum");
            config.put("rum", config.remove("Rum"));
        }
        servers.rumEvents.clear();
        // The traced event is held back and not sent; the empty-events check below relies on this.
        ObterexRumWrapper.traceServiceMonitoring("login", "u", "200", 1, 1, 1);
        // A name without a dot, one with two dots, and one naming another module must all return
        // null without reaching the rum module's flush.
        assertNull(ObterexSdk.callApi("rum", null));
        assertNull(ObterexSdk.callApi("rum.flush.now", null));
        assertNull(ObterexSdk.callApi("payment.flush", null));
        settle();
        assertTrue(servers.rumEvents.isEmpty());
        // The module name has to match the spelling the config used, here "Rum".
        ObterexSdk.callApi("Rum.flush", null);
        await(() -> !servers.rumEvents.isEmpty());
        assertEquals(1, servers.rumEvents.size());
    }

    @Test
    public void userLoginStartsASessionThatLogoutEnds() {
        install(GAME_KEY);
        long before = System.currentTimeMillis();
        ObterexSdkWrapper.logUserLogin("10001");
        // The session id is a fixed 19-character prefix for this game and user, followed by a
        // millisecond timestamp taken no earlier than the login.
        assertTrue(ContextUtils.getSessionId().startsWith("a001001000000010001"));
        assertTrue(Long.parseLong(ContextUtils.getSessionId().substring(19)) >= before);
        // The empty game user id ends up stored as null, and the last argument marks the user as
        // paid.
        ObterexSdkWrapper.logUserInfoUpdate("s1", "", "Hero", "12", null, true);
        assertEquals("Hero", ContextUtils.getCurrentUser().getGameUserName());
        assertNull(ContextUtils.getCurrentUser().getGameUserId());
        assertTrue(ContextUtils.getCurrentUser().isPaidUser());
        ObterexSdkWrapper.logUserLogout();
        assertNull(ContextUtils.getCurrentUser());
        assertNull(ContextUtils.getSessionId());
    }

    @Test
    public void newUserReachesTheEnabledModulesWhenAPendingModuleFails() throws Exception {
        JSONObject payment = servers.games.getJSONObject(GAME_ID).getJSONObject("config").getJSONObject("payment");
        // Without adapters the payment module does not set up, so it never becomes enabled, while
        // the other modules still hear of the new user.
        Object adapters = payment.remove("adapters");
        try {
            install(GAME_KEY);
            ObterexSdkWrapper.logNewUser("10001");
        } finally {
            payment.put("adapters", adapters);
        }
        assertFalse(ObterexSdk.isModuleEnabled("payment"));
        // The push module hears of the user and starts the push registration.
        assertEquals(ObterexRegisterIntentService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deviceInformationComesFromTheDeviceAndResources() throws Exception {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Gives the app a single known signature, so the expected hash key can be computed here.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(new byte[]{1, 2, 3});
        // The hash key is the SHA-1 of the signature bytes, Base64-encoded with the DEFAULT flag.
        assertEquals(Base64.encodeToString(sha, Base64.DEFAULT), ObterexSdkUtils.getHashKey(activity));

        assertEquals("Failed to connect to the config server.", ObterexSdkUtils.getLocalizedMessage("fp__error_0104"));
        // An unknown key comes back unchanged instead of causing an error.
        assertEquals("no_such_string", ObterexSdkUtils.getLocalizedMessage("no_such_string"));
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels), ObterexSdkUtilsWrapper.getDisplayWidth());
        assertEquals("android", ObterexSdkUtilsWrapper.getOsName());
        assertEquals(Build.VERSION.RELEASE, ObterexSdkUtilsWrapper.getOsVersion());
        // Total memory is returned as a decimal string.
        assertTrue(Long.parseLong(ObterexSdkUtilsWrapper.getTotalMemory()) > 0);
    }
}
