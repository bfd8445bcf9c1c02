/*
 * Acts as the static entry point of the SDK: install() records the activity, game credentials and
 * settings, then loads a configuration through ConfigUtils and builds each listed module by
 * reflection. Modules that don't need a user are initialized at once into enabledModules. Modules
 * that do need a user wait in pendingModules until logNewUser or logUserLogin. Lifecycle calls
 * made before install finishes are wrapped as jobs in jobQueue and replayed once sdkInstalled
 * turns true. callApi lets callers reach a module method through a "module.method" string.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.internal.EnabledModules;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexSdk {

    private static final String SDK_NAME = "Obterex SDK for Android";
    private static final String SDK_VERSION = "3.0.44";
    private static final String LOG_TAG = ObterexSdk.class.getSimpleName();
    /**
     * Set to true only inside the config callback after every module was handled, and nothing here
     * sets it back to false; it gates isModuleEnabled and runOrDelay.
     */
    private static boolean sdkInstalled = false;
    /**
     * Holds lifecycle jobs that arrive before install completes; runJobsInQueue drains it.
     */
    private static final JobQueue jobQueue = new JobQueue();
    /**
     * Keys are lower-cased module names, so every lookup must use the lower-cased form.
     */
    private static final EnabledModules enabledModules = new EnabledModules();
    /**
     * Entries are not removed once their module is enabled, so every later new-user or login call
     * initializes those modules again and puts them into enabledModules again.
     */
    private static final Map<String, JSONObject> pendingModules = new HashMap<>();

    public interface OnInstallSdkListener {
        void onSuccess();
        void onError(ObterexError error);
    }

    /**
     * Install Obterex SDK. Calling it again after a successful install only logs a warning.
     *
     * @param activity Current Activity.
     * @param gameId The game ID.
     * @param gameKey The game key.
     */
    public static void install(
            Activity activity,
            String gameId,
            String gameKey,
            OnInstallSdkListener listener) {
        // Delegates with a null settings map.
        install(activity, gameId, gameKey, null, listener);
    }

    public static void install(
            Activity activity,
            String gameId,
            String gameKey,
            Map<String, String> settings,
            OnInstallSdkListener listener) {
        // Guards only a completed install: a second call made while the first config load is still
        // pending passes, because the flag is set only in onSuccess.
        if (isSdkInstalled()) {
            Log.w(LOG_TAG, "ObterexSdk.install() is called more than once, please check your codes.");
            return ;
        }
        // These three steps run before the config is loaded, so they stay in effect even if the
        // load fails.
        ContextUtils.initialize(activity, gameId, gameKey);
        RuntimeConstantsUtils.update(settings);
        LocalStorageUtils.saveFirstLaunchIfNeed();
        ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener() {
            @Override
            public void onSuccess(JSONObject config) {
                try {
                    // The config must hold a "modules" array of names, each also a key holding
                    // that module's own config, e.g. {"modules":["Payment"],"Payment":{...}}. A
                    // missing key throws JSONException into the catch below. Modules initialized
                    // before the failure stay in enabledModules, but sdkInstalled stays false.
                    JSONArray moduleArray = config.getJSONArray("modules");
                    for (int i = 0; i < moduleArray.length(); i++) {
                        String moduleName = moduleArray.getString(i);
                        JSONObject moduleConfig = config.getJSONObject(moduleName);
                        // A missing class, missing getInstance or failed reflective call also
                        // lands in the catch below.
                        BaseModule moduleInstance = getModuleByName(moduleName);
                        if (!moduleInstance.isUserLoginRequired()) {
                            // This module is ready for initialization now
                            moduleInstance.initialize(moduleConfig);
                            enabledModules.put(moduleName.toLowerCase(), moduleInstance);
                        } else {
                            // Store the name and config first
                            pendingModules.put(moduleName.toLowerCase(), moduleConfig);
                        }
                    }
                    Log.i(LOG_TAG, "Obterex SDK version: " + SDK_VERSION);
                    Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
                    Log.i(LOG_TAG, "Pending modules: " + pendingModules.keySet());
                    // Set before draining the queue, so queued jobs can run and later runOrDelay
                    // calls run immediately.
                    sdkInstalled = true;
                    // Jobs that were deferred run before the listener hears of success.
                    runJobsInQueue();
                    listener.onSuccess();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "The configuration document is not in a well format.");
                    e.printStackTrace();
                    // Any failure is reported as SdkNotInstall. An exception thrown by
                    // listener.onSuccess itself is also caught here, so the listener can receive
                    // onError after onSuccess.
                    listener.onError(ObterexError.SdkNotInstall);
                }
            }

            @Override
            public void onError(ObterexError error) {
                // Errors from loading the config are passed through to the listener unchanged.
                Log.e(LOG_TAG, "Failed to install Obterex SDK, error: " + error.getErrorMsg());
                listener.onError(error);
            }
        });
    }

    public static boolean isSdkInstalled() {
        return sdkInstalled;
    }

    public static boolean isFirstLaunch() {
        return LocalStorageUtils.isFirstLaunch();
    }

    public static String getSdkName() {
        return SDK_NAME;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    private static BaseModule getModuleByName(String moduleName) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Lower-casing first makes the class name independent of the config's spelling: "PAYMENT"
        // and "payment" both resolve to com.obterex.sdk.payment.ObterexPayment. An empty name
        // throws on charAt(0), which install() reports as a malformed config.
        moduleName = moduleName.toLowerCase();
        String className = String.format("com.obterex.sdk.%s.Obterex%c%s",
                moduleName, Character.toUpperCase(moduleName.charAt(0)), moduleName.substring(1));
        // The class must have a static no-argument getInstance returning a BaseModule. Any other
        // return type throws ClassCastException, which callers catch as a plain Exception.
        return (BaseModule) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    public static boolean isModuleEnabled(String moduleName) {
        // Modules are kept under their lower-cased names.
        return isSdkInstalled() && enabledModules.containsKey(moduleName);
    }

    /**
     * Unlike callApi, the name is not lower-cased here, so callers must pass it already
     * lower-cased or get false.
     */
    public static boolean isModuleHelperEnabled(String moduleName, String helperName) {
        return isSdkInstalled() && enabledModules.containsKey(moduleName) &&
                enabledModules.get(moduleName).isHelperEnabled(helperName);
    }

    /**
     * The api string must split on "." into exactly two parts. For example, "Payment.pay" gives
     * module "payment" and method "pay", with the method's case kept. Strings like "pay" or
     * "a.b.c" are rejected with a log. Null is returned on every failure path, so a failure looks
     * the same as a null result.
     */
    public static Object callApi(String api, Class[] argTypes, Object... args) {
        Object result = null;
        String[] moduleNameAndMethodName = api.split("\\.");
        if (moduleNameAndMethodName != null && moduleNameAndMethodName.length == 2) {
            String moduleName = moduleNameAndMethodName[0].toLowerCase();
            String methodName = moduleNameAndMethodName[1];
            if (!isModuleEnabled(moduleName)) {
                Log.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
            } else {
                try {
                    result = ReflectionUtils.invokeInstanceMethod(
                            enabledModules.get(moduleName), methodName, argTypes, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(LOG_TAG, "Error in callApi(), invalid api name: " + api);
        }
        return result;
    }

    /**
     * Reaches a module method with the exact signature (Bundle, ObterexCallback). Every failure
     * path here calls callback.onError with ReflectionError; on success, answering the callback is
     * left to the module method.
     */
    public static void callApi(String api, Bundle params, ObterexCallback callback) {
        String[] moduleNameAndMethodName = api.split("\\.");
        if (moduleNameAndMethodName != null && moduleNameAndMethodName.length == 2) {
            String moduleName = moduleNameAndMethodName[0].toLowerCase();
            String methodName = moduleNameAndMethodName[1];
            if (!isModuleEnabled(moduleName)) {
                Log.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
                callback.onError(ObterexError.ReflectionError);
            } else {
                try {
                    ReflectionUtils.invokeInstanceMethod(
                            enabledModules.get(moduleName), methodName,
                            new Class[]{Bundle.class, ObterexCallback.class}, params, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(ObterexError.ReflectionError);
                }
            }
        } else {
            Log.e(LOG_TAG, "Error in callApi(), invalid api name: " + api);
            callback.onError(ObterexError.ReflectionError);
        }
    }

    /**
     * The public log* methods only forward to the private on* handlers below.
     */
    public static void logNewUser(String uid) {
        onNewUser(uid);
    }

    public static void logUserLogin(String uid) {
        onUserLogin(uid);
    }

    public static void logUserLogout() {
        onUserLogout();
    }

    public static void logUserInfoUpdate(Map<String, String> userInfo) {
        onUserInfoUpdate(userInfo);
    }

    public static void logPayment(
            String productId,
            String orderId,
            String throughCargo,
            JSONObject purchaseData) {
        onPayment(productId, orderId, throughCargo, purchaseData);
    }

    /**
     * The session starts before pending modules are enabled, so they can use it during initialize.
     * Enabling comes before enabledModules.onNewUser, so the newly enabled modules also receive
     * this user.
     */
    private static void onNewUser(String uid) {
        ContextUtils.startSession(uid);
        enablePendingModules();
        enabledModules.onNewUser(uid);
    }

    private static void onUserLogin(String uid) {
        ContextUtils.startSession(uid);
        enablePendingModules();
        enabledModules.onUserLogin(uid);
    }

    /**
     * Creates and initializes the modules that wait for a user. A module that fails stops the
     * rest; the modules already enabled still hear of the user afterwards.
     */
    private static void enablePendingModules() {
        try {
            // HashMap iteration order is unspecified, so which modules were already enabled when
            // one fails can vary.
            for (String moduleName : pendingModules.keySet()) {
                BaseModule module = getModuleByName(moduleName);
                module.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, module);
            }
            Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
        } catch (Exception e) {
            // The failure is only printed, so the caller goes on to notify the modules that did
            // get enabled.
            e.printStackTrace();
        }
    }

    /**
     * Modules are notified before the session is ended.
     */
    private static void onUserLogout() {
        enabledModules.onUserLogout();
        ContextUtils.endSession();
    }

    private static void onUserInfoUpdate(Map<String, String> userInfo) {
        ContextUtils.onUserInfoUpdate(userInfo);
        enabledModules.onUserInfoUpdate(userInfo);
    }

    private static void onPayment(
            String productId,
            String orderId,
            String throughCargo,
            JSONObject purchaseData) {
        enabledModules.onPayment(productId, orderId, throughCargo, purchaseData);
    }

    /**
     * The activity and session id are updated at once even before install; only the dispatch to
     * modules is deferred.
     */
    public static void onStart(Activity activity) {
        Log.i(LOG_TAG, "onStart()");
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.createSessionId();
        // Reads the intent of the activity set just above.
        Log.i(LOG_TAG, "ObterexSdk onStart intent action =  " + ContextUtils.getCurrentActivity().getIntent().getAction());
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onStart();
            }
        });
    }

    public static void onResume(Activity activity) {
        Log.i(LOG_TAG, "onResume()");
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.setIsAppInForeground(true);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onResume();
            }
        });
    }

    public static void onPause(Activity activity) {
        Log.i(LOG_TAG, "onPause()");
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.setIsAppInForeground(false);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onPause();
            }
        });
    }

    /**
     * Unlike onStart, the session id is cleared inside the job. Before install this step is
     * deferred too: a start/stop pair made before install creates the id at once and clears it
     * only on replay.
     */
    public static void onStop(Activity activity) {
        Log.i(LOG_TAG, "onStop()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onStop();
                ContextUtils.clearSessionId();
            }
        });
    }

    public static void onDestroy(Activity activity) {
        Log.i(LOG_TAG, "onDestroy()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onDestroy();
            }
        });
    }

    public static void onActivityResult(
            Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        Log.i(LOG_TAG, "onActivityResult()");
        ContextUtils.setCurrentActivity(activity);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onActivityResult(requestCode, resultCode, intent);
            }
        });
    }

    public static void onInstallReferrerReceiver(final Context context, final Intent intent) {
        Log.i(LOG_TAG, "onInstallReferrerReceiver()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onInstallReferrerReceiver(context, intent);
            }
        });
    }

    /**
     * A null job is ignored. Once installed, the job runs synchronously on the calling thread.
     */
    private static void runOrDelay(JobQueue.Job job) {
        if (job == null) {
            return ;
        }
        if (isSdkInstalled()) {
            job.run();
        } else {
            jobQueue.add(job);
        }
    }

    /**
     * Does nothing before install. Otherwise it polls until the queue returns null, so jobs added
     * during the drain also run.
     */
    private static void runJobsInQueue() {
        if (isSdkInstalled()) {
            while (true) {
                JobQueue.Job job = jobQueue.poll();
                if (job != null) {
                    job.run();
                } else {
                    break;
                }
            }
        }
    }
}
