/*
 * Exercises the push, Helpshift and Adjust modules together after the SDK is installed with the
 * game key. Logging in starts the registration service; Robolectric only records started services,
 * so the test runs it by hand and then waits for the token to reach Helpshift's Core. Pushes are
 * delivered by resolving the service the manifest declares for GCM's receive action and starting
 * it with the push intent. Posted notifications are read back from the shadow NotificationManager.
 * Whether a notification is posted depends on the pause or resume state set through ObterexSdk's
 * lifecycle calls.
 */
package com.obterex.sdk.caffeine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestBase;
import com.obterex.sdk.caffeine.gcm.ObterexGcmHelper;
import com.obterex.sdk.caffeine.gcm.ObterexRegisterIntentService;
import com.obterex.sdk.unity3d.ObterexSdkWrapper;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushSupportMarketingTest extends SdkTestBase {

    @Before
    public void installSdk() {
        install(GAME_KEY);
    }

    /** The push token this device has for the game's sender. */
    private String deviceToken() throws Exception {
        // Asking InstanceID with the sender id and the GCM scope gives the token to compare with
        // the one Helpshift received.
        return InstanceID.getInstance(activity).getToken("123456789012", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }

    private void login() throws Exception {
        ObterexSdkWrapper.logUserLogin("10001");
        // The system runs the service the helper started.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ObterexRegisterIntentService.class.getName(), started.getComponent().getClassName());
        // The intent service is built and created, then given the start command with start id 1,
        // which runs the registration.
        Robolectric.buildIntentService(ObterexRegisterIntentService.class, started).create().get().onStartCommand(started, 0, 1);
        String token = deviceToken();
        // The token is handed on after the call returns, so the test polls until Core holds it.
        await(() -> token.equals(Core.deviceToken));
    }

    /** The game's own launcher activity, which the notification opens. */
    private void declareLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        ComponentName game = new ComponentName(activity.getPackageName(), "com.game.MainActivity");
        // Adding the activity and a MAIN/LAUNCHER filter lets the package manager resolve the
        // game's launch intent, which the notifications open.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
    }

    /** The system starts the service that the manifest declares for GCM's receive action, with the push. */
    private void receive(Bundle data) throws Exception {
        // The from extra names the sender, and the push's own fields are merged in as extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
                .putExtra("from", "123456789012").putExtras(data);
        // The service class comes from resolving the intent against the manifest, so the push goes
        // through the same service the app declares.
        ResolveInfo declared = activity.getPackageManager().resolveService(push, 0);
        Robolectric.buildService((Class<? extends Service>) Class.forName(declared.serviceInfo.name), push).create().startCommand(0, 1);
    }

    private Notification[] notifications() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification currently posted, as an array for indexing.
        return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void loginRegistersAPushTokenAndHandsItToHelpshift() throws Exception {
        login();
        assertEquals(deviceToken(), Core.deviceToken);
        assertEquals("10001", Support.userIdentifier);
        // The Helpshift API key set on Core comes from the SDK's configuration.
        assertEquals("example-hs-key", Core.apiKey);
    }

    @Test
    public void backgroundMessagePostsANotificationThatReportsTheOpen() throws Exception {
        declareLauncher();
        ObterexSdkWrapper.logUserLogin("10001");
        // Old reports are cleared so that the wait below sees the report of this open.
        servers.pushReports.clear();
        // Pausing puts the game in the background, where an incoming message posts a notification.
        ObterexSdk.onPause(activity);
        Bundle data = new Bundle();
        data.putString("message", "Your energy is full");
        data.putString("campaign_id", "spring");
        receive(data);
        Notification[] posted = notifications();
        assertEquals(1, posted.length);
        assertEquals("Your energy is full", posted[0].extras.getString(Notification.EXTRA_TEXT));
        // This test declares no VIBRATE permission, so the notification sets neither a pattern nor
        // the default vibrate flag.
        assertNull(posted[0].vibrate);
        assertEquals(0, posted[0].defaults & Notification.DEFAULT_VIBRATE);
        // The pending intent's saved intent is copied so it can become the activity's intent, as
        // if the notification had been tapped.
        Intent open = new Intent(shadowOf(posted[0].contentIntent).getSavedIntent());
        assertEquals(ObterexGcmHelper.GCM_PUSH_ACTION, open.getAction());
        // The helper keeps the campaign id of the latest push, and the open report uses it.
        assertEquals("spring", ObterexGcmHelper.getInstance().campaignId);

        // Opening the game from the notification sends the push-open report, then forgets it.
        activity.setIntent(open);
        ObterexSdk.onStart(activity);
        // onStart consumes the push action by resetting the intent to MAIN, so a later start
        // doesn't report the same open again.
        assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
        await(() -> !servers.pushReports.isEmpty());
        JSONObject report = servers.pushReports.get(0);
        assertEquals("open", report.getString("event"));
        assertEquals("spring", report.getString("campaign_id"));
        assertEquals("10001", report.getString("obterex_id"));
        assertEquals(GAME_ID, report.getString("game_id"));

        // Each of two notifications opens the game.
        Thread.sleep(2); // a notification's id is the millisecond it is posted
        // The sleep gives the second notification a different id, so it is posted next to the
        // first instead of replacing it.
        receive(data);
        posted = notifications();
        assertEquals(2, posted.length);
        // Sending both pending intents starts the launcher twice, which shows that each
        // notification kept an intent of its own.
        posted[0].contentIntent.send();
        posted[1].contentIntent.send();
        assertEquals("com.game.MainActivity", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.game.MainActivity", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationVibratesOnlyWhenTheAppDeclaresVibrate() throws Exception {
        declareLauncher();
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Listing VIBRATE in the package's requested permissions is how the app declares it here;
        // the notification then carries a 500 ms pattern.
        info.requestedPermissions = new String[]{"android.permission.VIBRATE"};
        ObterexSdk.onPause(activity);
        Bundle data = new Bundle();
        data.putString("message", "hello");
        receive(data);
        assertArrayEquals(new long[]{500}, notifications()[0].vibrate);
    }

    @Test
    public void foregroundMessagePostsNothingAndHelpshiftMessagesGoToHelpshift() throws Exception {
        declareLauncher();
        // While resumed, the game is in the foreground, and a message posts no notification.
        ObterexSdk.onResume(activity);
        Bundle data = new Bundle();
        data.putString("message", "hello");
        receive(data);
        assertEquals(0, notifications().length);

        login();
        // Pushes already handed to Core are counted so the next one can be told apart.
        int before = Core.pushes.size();
        ObterexSdk.onPause(activity);
        Bundle helpshift = new Bundle();
        helpshift.putString("origin", "helpshift");
        // A push whose origin is helpshift goes to Core and posts no notification, even while
        // paused.
        receive(helpshift);
        assertEquals(before + 1, Core.pushes.size());
        assertEquals(0, notifications().length);
    }

    @Test
    public void supportScreensCarryTheUsersMetadataAndTags() throws Exception {
        login();
        // The updated user info shows up in the conversation's metadata tags: index 1 holds the
        // paid-user tag and index 2 a vip tag.
        ObterexSdkWrapper.logUserInfoUpdate("s1", "hero-7", "Hero", "12", "3", true);
        // callApi takes the API name and null parameters and opens the matching Helpshift screen.
        ObterexSdk.callApi("helpshift.showConversation", null);
        assertEquals("conversation", Support.lastScreen);
        Map<String, Object> metadata = (Map<String, Object>) Support.lastConfig.get("hs-custom-metadata");
        assertEquals("10001", metadata.get("Obterex ID"));
        String[] tags = (String[]) metadata.get("hs-tags");
        assertEquals("Paid User", tags[1]);
        assertEquals("vip3", tags[2]);
        ObterexSdk.callApi("helpshift.showFAQs", null);
        assertEquals("faqs", Support.lastScreen);
        // The FAQ screen is configured to offer contact only after the FAQs have been viewed.
        assertEquals(Support.EnableContactUs.AFTER_VIEWING_FAQS, Support.lastConfig.get("enableContactUs"));
    }

    @Test
    public void adjustFollowsTheLifecycleFirstLaunchAndReferrer() throws Exception {
        // The app token and the sandbox environment come from the SDK's Adjust configuration.
        assertEquals("exampleadjusttok", Adjust.config.appToken);
        assertEquals("sandbox", Adjust.config.environment);
        ObterexSdk.onResume(activity);
        // Resume and pause are passed on to Adjust, which flips its resumed flag each way.
        assertTrue(Adjust.resumed);
        ObterexSdk.onPause(activity);
        assertFalse(Adjust.resumed);

        // Only a first launch tracks the first-launch event.
        assertTrue(ObterexSdk.isFirstLaunch());
        // The event count is taken first so the assertions index exactly the event this login
        // tracks.
        int before = Adjust.trackedEvents.size();
        ObterexSdkWrapper.logUserLogin("10001");
        assertEquals(before + 1, Adjust.trackedEvents.size());
        assertEquals("abc123", Adjust.trackedEvents.get(before).eventToken);
        assertEquals("10001", Adjust.trackedEvents.get(before).callbackParameters.get("fpid"));
        // newLaunch followed by a new install gives a launch that isn't the first, so the next
        // login tracks no further event.
        newLaunch();
        install(GAME_KEY);
        ObterexSdkWrapper.logUserLogin("10001");
        assertEquals(before + 1, Adjust.trackedEvents.size());

        // The referrer extra of the install-referrer intent is passed on to Adjust unchanged.
        ObterexSdk.onInstallReferrerReceiver(activity, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news"));
        assertEquals("utm_source=news", Adjust.referrers.get(Adjust.referrers.size() - 1));
    }
}
