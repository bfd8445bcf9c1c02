/*
 * Drives the SDK end to end under Robolectric, in the game's place. It installs, opens a session
 * and logs in, then runs push registration and checks the Helpshift and Adjust calls. It prints
 * device facts, buys through Play billing and pays through the web payment windows, and sends BI
 * and RUM traces. It logs out, logs in with Facebook, and delivers a push while the game is in the
 * background. Each step that finishes asynchronously is followed by an await on its visible
 * result, and the run ends when the servers' recorded events arrive.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.ObterexSdkUtils;
import com.obterex.sdk.SdkTestBase;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.caffeine.gcm.ObterexGcmListenerService;
import com.obterex.sdk.caffeine.gcm.ObterexRegisterIntentService;
import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.payment.thirdparty.views.WindowManager;
import com.obterex.sdk.unity3d.ObterexAccountWrapper;
import com.obterex.sdk.unity3d.ObterexBiWrapper;
import com.obterex.sdk.unity3d.ObterexFacebookWrapper;
import com.obterex.sdk.unity3d.ObterexGoogleiabWrapper;
import com.obterex.sdk.unity3d.ObterexRumWrapper;
import com.obterex.sdk.unity3d.ObterexSdkUtilsWrapper;
import com.obterex.sdk.unity3d.ObterexSdkWrapper;

import com.adjust.sdk.Adjust;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.obterex.stubs.PlayBilling;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: plays the game's part as Unity would, against the servers stand-in, and prints
 * every message the SDK sends back to the game. Run with: mvn -B -q test -Pexample
 */
public class Example extends SdkTestBase {

    /** Unity's activity hands its lifecycle to the SDK wrapper. */
    public static class GameActivity extends Activity {
        /**
         * The SDK hears of start and resume after the activity has run them, and hears of pause,
         * stop and destroy before the activity does.
         */
        @Override protected void onStart() { super.onStart(); ObterexSdkWrapper.onStart(this); }
        @Override protected void onResume() { super.onResume(); ObterexSdkWrapper.onResume(this); }
        @Override protected void onPause() { ObterexSdkWrapper.onPause(this); super.onPause(); }
        @Override protected void onStop() { ObterexSdkWrapper.onStop(this); super.onStop(); }
        @Override protected void onDestroy() { ObterexSdkWrapper.onDestroy(this); super.onDestroy(); }
    }

    @Test
    public void playTheGame() throws Exception {
        // The activity is only created here; start and resume wait until after install, so the
        // wrapper's lifecycle hooks reach an SDK that install has already been given.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create();
        Activity activity = game.get();
        // The ANDROID_ID is set before install, so any read of it by the SDK sees this fixed
        // value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        ObterexSdkWrapper.setGameObject("ObterexSdk");
        // GAME_ID and GAME_KEY come from SdkTestBase; the last argument selects the sandbox
        // environment.
        ObterexSdkWrapper.install(activity, GAME_ID, GAME_KEY, "sandbox");
        game.start().resume();
        await(ObterexSdk::isSdkInstalled);
        System.out.println("installed: " + ObterexSdkWrapper.isSdkInstalled());

        ObterexAccountWrapper.setGameObject("ObterexAccount");
        ObterexAccountWrapper.openSession();
        // The session's answer shows up as a Unity message named OnAccountOpenSession, and login
        // is only called after it has come.
        await(() -> UnityPlayer.lastMessage("OnAccountOpenSession") != null);
        // The 0 here and the 2 at the Facebook login match the positions of Express and Facebook
        // in ObterexAccountType.
        ObterexAccountWrapper.login(0);
        await(ObterexAccountWrapper::isUserLoggedIn);
        System.out.println("logged in: " + ObterexAccountWrapper.isUserLoggedIn()
                + ", new user: " + ObterexAccount.getInstance().getSession().isFirstLogin());

        ObterexSdkWrapper.logUserLogin("10001");
        ObterexSdkWrapper.logUserInfoUpdate("s1", "hero-7", "Hero", "12", "3", true);
        // The system runs the push registration service that the login started.
        Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
        // Robolectric only records a started service, so the test builds the service from the
        // recorded intent and calls onStartCommand itself.
        Robolectric.buildIntentService(ObterexRegisterIntentService.class, registration).create().get().onStartCommand(registration, 0, 1);
        await(() -> Core.deviceToken != null);
        System.out.println("push token handed to Helpshift: " + Core.deviceToken);
        ObterexSdk.callApi("helpshift.showConversation", null);
        System.out.println("Helpshift showed: " + Support.lastScreen + " " + Support.lastConfig);
        // The referrer intent goes straight to the SDK, with the action and extra that the Play
        // Store's broadcast carries.
        ObterexSdk.onInstallReferrerReceiver(activity, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=example"));
        System.out.println("Adjust: started with " + Adjust.config.appToken + ", events " + Adjust.trackedEvents.size()
                + ", referrers " + Adjust.referrers);

        System.out.println("total memory: " + ObterexSdkUtilsWrapper.getTotalMemory());
        System.out.println("available memory: " + ObterexSdkUtilsWrapper.getAvailableMemory());
        System.out.println("device: " + ObterexSdkUtilsWrapper.getDeviceName());
        System.out.println("os: " + ObterexSdkUtilsWrapper.getOsName() + " " + ObterexSdkUtilsWrapper.getOsVersion());
        System.out.println("country: " + ObterexSdkUtilsWrapper.getCountry());
        System.out.println("device type: " + ObterexSdkUtilsWrapper.getDeviceType());
        System.out.println("screen: " + ObterexSdkUtilsWrapper.getScreenSize() + ", " + ObterexSdkUtilsWrapper.getScreenOrientation()
                + ", " + ObterexSdkUtilsWrapper.getDisplayWidth() + "x" + ObterexSdkUtilsWrapper.getDisplayHeight()
                + " at " + ObterexSdkUtilsWrapper.getScreenDensity() + " dpi");
        // This is the key that ObterexError builds for FailedToConnectToConfigServer, code 0104.
        System.out.println("error text: " + ObterexSdkUtils.getLocalizedMessage("fp__error_0104"));

        // The Play Store's billing service is the stand-in here, which answers a purchase unpaid.
        PlayBilling billing = new PlayBilling(activity);
        // Any bind to the Play billing intent now connects to the billing object above, so the
        // SDK's helper talks to it.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        ObterexGoogleiabWrapper.setGameObject("ObterexPayment");
        ObterexGoogleiabWrapper.startHelper();
        await(ObterexGoogleiabWrapper::canMakePurchases);
        System.out.println("can make purchases: " + ObterexGoogleiabWrapper.canMakePurchases());
        ObterexGoogleiabWrapper.buy("gems.small", "cargo-1");
        // The purchase screen's answer is fed in by hand, with request code 10001 and the result
        // that the billing object prepared.
        ObterexSdkWrapper.onActivityResult(activity, 10001, billing.resultCode(), billing.resultData());

        // Third-party web payment: gateway, package, web frame, close.
        ObterexThirdpartyHelper.getInstance().setDelegate(new ObterexThirdpartyHelper.Delegate() {
            @Override
            public void onPurchaseFinished(String throughCargo) {
                System.out.println("web payment finished: " + throughCargo);
            }
        });
        // The context is reset before the cargo is set, so this order carries only cargo-2 from
        // this test.
        OrderContext.getInstance().reset();
        OrderContext.getInstance().setThroughCargo("cargo-2");
        // This WindowManager is the third-party payment one, not the account window stack.
        WindowManager.getInstance().showGateway();
        // A one-slot array lets the lambda below hand the window out.
        PopupWindow[] payment = new PopupWindow[1];
        // The gateway list fills asynchronously. The private static currentWindow is read by
        // reflection until its gateway grid has an item, and any exception, such as a window not
        // yet set, counts as not ready.
        await(() -> {
            try {
                payment[0] = (PopupWindow) getStatic(WindowManager.class, "currentWindow");
                return ((GridView) payment[0].getContentView().findViewById(R.id.fp__payment_gateways_listview)).getCount() > 0;
            } catch (Exception e) {
                return false;
            }
        });
        ((GridView) payment[0].getContentView().findViewById(R.id.fp__payment_gateways_listview)).performItemClick(null, 0, 0);
        ((GridView) payment[0].getContentView().findViewById(R.id.fp__payment_packages_listview)).performItemClick(null, 1, 1);
        // The window is read again, since after the package click the current window is the one
        // that holds the web frame.
        payment[0] = (PopupWindow) getStatic(WindowManager.class, "currentWindow");
        // The shadow WebView records the last URL it was asked to load, which is the payment page.
        System.out.println("web frame opened: " + shadowOf((WebView) payment[0].getContentView().findViewById(R.id.webView)).getLastLoadedUrl());
        payment[0].getContentView().findViewById(R.id.fp__payment_close_button).performClick();

        ObterexBiWrapper.traceEvent("level_up", "{\"level\":3}");
        ObterexRumWrapper.traceServiceMonitoring("login", "https://game.example/login", "200", 120, 30, 400);

        ObterexAccountWrapper.logout();
        System.out.println("logged in: " + ObterexAccountWrapper.isUserLoggedIn());

        // Facebook login, then the player's Facebook profile.
        ObterexAccountWrapper.login(2);
        // This is the same wait as at the first login; the Facebook profile is asked for only once
        // the login has finished.
        await(ObterexAccountWrapper::isUserLoggedIn);
        ObterexFacebookWrapper.setGameObject("ObterexFacebook");
        ObterexFacebookWrapper.getUserData();
        await(() -> UnityPlayer.lastMessage("OnFacebookGetUserDataSuccess") != null);
        ObterexAccountWrapper.logout();

        // A push comes, as the system delivers it, while the game is in the background; the player
        // opens the game from its notification.
        ComponentName launcher = new ComponentName(activity, GameActivity.class);
        // Robolectric's package manager knows no launcher activity, so GameActivity is registered
        // with a MAIN and LAUNCHER filter to make a launch lookup for this package find it.
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // Pausing and stopping first means the push arrives while the game is in the background.
        game.pause().stop();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "123456789012")
                .putExtra("message", "Your energy is full").putExtra("campaign_id", "spring");
        // The listener service is built with the push intent and given one start command, as the
        // system would deliver it.
        Robolectric.buildService(ObterexGcmListenerService.class, push).create().startCommand(0, 1);
        // The test expects one notification to have been posted and reads the first one.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TEXT));
        // The intent saved in the notification's PendingIntent becomes the activity's intent
        // before the restart, so resume sees the game opened from the notification.
        activity.setIntent(shadowOf(notification.contentIntent).getSavedIntent());
        game.restart().resume();
        // The push report is sent after the game resumes, so the test waits until the servers have
        // recorded one.
        await(() -> !servers.pushReports.isEmpty());
        System.out.println("push hook received: " + servers.pushReports);

        game.pause().stop().destroy();
        // The first pause filled a RUM batch; what the last pause kept waits for the next launch.
        await(() -> servers.rumEvents.size() >= 3 && !servers.biEvents.isEmpty());
        System.out.println("BI server received: " + servers.biEvents);
        System.out.println("RUM server received: " + servers.rumEvents);
    }
}
