package com.obterex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.internal.EnabledModules;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.unity3d.ObterexSdkWrapper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.obterex.stubs.AppServers;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the servers stand-in and an activity, and gives every test a fresh SDK as a new launch
 * of the app would: the SDK's static state is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String GAME_ID = "1001";
    protected static final String GAME_KEY = "example-game-key";

    /** One servers stand-in for the whole run: modules keep the endpoints they were set up with. */
    protected static AppServers servers;
    protected Activity activity;
    /**
     * Static so that every test in the run gets a different Android id.
     */
    private static int devices;

    @Before
    public void startServersAndActivity() throws Exception {
        // Runs first, since the SDK's static state still holds whatever the previous test left.
        newLaunch();
        if (servers == null) {
            servers = new AppServers();
        }
        RuntimeConstantsUtils.update(servers.settings());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every real device has an Android id; Robolectric's starts without one. Each test is
        // another device, so express accounts (found by device) are not shared between tests.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6" + (++devices));
        ContextUtils.setCurrentActivity(activity);
        UnityPlayer.messages.clear();
    }

    /** Forgets what the SDK keeps in memory, as a new process would. */
    protected static void newLaunch() throws Exception {
        // Every piece of static state the SDK keeps is reset here, so a test starts as on a fresh
        // process.
        setStatic(ObterexSdk.class, "sdkInstalled", false);
        ((Map<?, ?>) getStatic(ObterexSdk.class, "pendingModules")).clear();
        EnabledModules modules = (EnabledModules) getStatic(ObterexSdk.class, "enabledModules");
        // Modules are marked uninitialized before the map is cleared, because after that they can
        // no longer be reached here.
        for (BaseModule module : modules.values()) {
            module.moduleInitialized = false;
        }
        modules.clear();
        ((JobQueue) getStatic(ObterexSdk.class, "jobQueue")).clear();
        // Cleared so that the next request builds a queue from the current activity's application.
        setStatic(Class.forName("com.obterex.sdk.utils.NetworkUtils"), "requestQueue", null);
        setStatic(LocalStorageUtils.class, "firstLaunch", false);
        ContextUtils.endSession();
        ObterexSession.getInstance().close();
        setStatic(ObterexAccount.class, "availableAccountTypes", null);
    }

    protected void install(String gameKey) {
        install(GAME_ID, gameKey);
    }

    protected void install(String gameId, String gameKey) {
        ObterexSdkWrapper.setGameObject("Game");
        ObterexSdkWrapper.install(activity, gameId, gameKey, "sandbox");
        // Returns on success or on an error message, so a refused install does not block for long.
        // It gives up after 5 s either way.
        await(() -> ObterexSdk.isSdkInstalled() || UnityPlayer.lastMessage("OnObterexSdkInstallError") != null);
    }

    /** Runs the main looper, where Volley delivers answers, until the condition holds or 5 s pass. */
    protected static void await(BooleanSupplier condition) {
        await(condition, 5000);
    }

    /** Gives the SDK's requests time to be answered, for a test that expects nothing to happen. */
    protected static void settle() {
        // The condition is never true, so this always runs the full 500 ms.
        await(() -> false, 500);
    }

    protected static void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each run of the looper, so a condition that already
        // holds returns without running it.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once, even if the condition is still false.
                return;
            }
        }
    }

    protected static Object getField(Object target, String name) throws Exception {
        // Looks only at fields declared by the runtime class itself, not those of its
        // superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
