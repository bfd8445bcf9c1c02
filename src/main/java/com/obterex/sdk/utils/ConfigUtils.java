/*
 * Loads the game's remote configuration, keeps it in static state, and caches it in local storage.
 * loadConfig first compares a cache key built from game id, environment, config version and game
 * version with the key stored beside the cached config. On a match it returns the cached config at
 * once and starts a background refresh with up to three attempts; otherwise it fetches from the
 * server, falling back to any cached copy if the network request fails. Requests are signed by
 * makeSignature, and for config versions 3.0 and 4.0 the payload is decrypted with the game key
 * before parsing.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexJsonRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {

    /**
     * Set only by loadConfig and read by both response handlers when they save the cache, so
     * loadConfig must run before either request completes; otherwise a stale or null key is
     * stored.
     */
    private static String configMetaID = null;

    private static final String LOG_TAG = ConfigUtils.class.getSimpleName();
    private static final String KEY_CONFIG_META_ID = "config_meta_id";
    private static final String KEY_CONFIG = "config_set";
  
    public static interface OnLoadConfigListener {
        public void onSuccess(JSONObject configSet);
        public void onError(ObterexError error);
    }

    /**
     * The most recently loaded config, shared by the cache path, the remote path and the
     * background refresh; it stays null until one of them succeeds.
     */
    private static JSONObject configSet;

    /**
     * The listener is told exactly once: from the cache on a key match, or otherwise from
     * loadRemoteConfig. The background refresh that follows a cache hit never calls the listener;
     * it only updates configSet and the cache.
     */
    public static void loadConfig(final OnLoadConfigListener listener) {
        try {//retrieve config from local storage.
            String configId = LocalStorageUtils.retrieve(KEY_CONFIG_META_ID, null);
            String config = LocalStorageUtils.retrieve(KEY_CONFIG, null);

            // All four parts feed the key, so changing any of them, such as the app's version
            // name, makes the cached config miss and forces a server fetch; for example "g1", "e",
            // "4.0" and "1.2" give "g1-e-4.0-1.2".
            configMetaID = getConfigMetaID(ContextUtils.getGameId(), RuntimeConstantsUtils.getEnvironment(),
                    RuntimeConstantsUtils.getConfigVersion(), DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity()));
            if (configMetaID == null
                    || configId == null
                    || config == null
                    || !configMetaID.equals(configId)) {
                ConfigUtils.loadRemoteConfig(listener);
                return;
            } else {
                // A corrupted cached string throws JSONException here, and the handler below
                // recovers by going to the server instead of reporting an error.
                configSet = new JSONObject(config);
                listener.onSuccess(configSet);
                Log.i(LOG_TAG, "load config form cache success");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ConfigUtils.loadRemoteConfig(listener);
            return;
        }

        // Reached only after a cache hit, because both remote branches above return early, so a
        // fresh server fetch is never followed by a second background request.
        asyncLoadConfigRetries = 3;
        asyncLoadConfig();
    }

    private static String getConfigMetaID(String gameId,String environment, String version, String gameVersion){
        // String.format writes a null argument as the text "null", so a missing part still yields
        // a non-null key.
        return String.format("%s-%s-%s-%s", gameId, environment, version, gameVersion);
    }

    private static void loadRemoteConfig(final OnLoadConfigListener listener) {
        final Activity activity = ContextUtils.getCurrentActivity();
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("game_id", ContextUtils.getGameId());
        parameters.put("version", configVersion);
        parameters.put("environment", RuntimeConstantsUtils.getEnvironment());
        parameters.put("game_version", DeviceUtils.getGameVersionName(activity));
        parameters.put("android_id", DeviceUtils.getAndroidId(activity));
        parameters.put("device", "android");
        parameters.put("domain", "funsdk");
        Log.i(LOG_TAG, "Request for game config, parameters: " + parameters.toString());

        String endpoint = RuntimeConstantsUtils.getConfigEndpoint();
        ObterexJsonRequest req = new ObterexJsonRequest(
                Request.Method.POST, 
                endpoint, 
                parameters,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a status of exactly 1 counts as success; a response without "status"
                    // makes getInt throw, and the catch below reports FailedToParseConfig.
                    if (response.getInt("status") == 1) {


                        //support config 4.0 feature and 3.0
                        if("4.0".equals(configVersion) || "3.0".equals(configVersion))
                        {
                            //1. decrypt the configuration with the game key;
                            String encode_config = response.getString(KEY_CONFIG);
                            String key = ContextUtils.getGameKey();
                            // For versions 3.0 and 4.0 the server sends the config as an encrypted
                            // string, which is decrypted with the game key given to
                            // ContextUtils.initialize; any failure here also ends in
                            // FailedToParseConfig.
                            String config_str = DeviceUtils.decryptAES(encode_config, key);
                            //2. parser this string to json;
                            configSet = new JSONObject(config_str);
                        }
                        else
                        {
                            configSet = response.getJSONObject(KEY_CONFIG);
                        }
                        // Both values are saved together so that the next loadConfig with the same
                        // key takes the cache path.
                        LocalStorageUtils.save(KEY_CONFIG, configSet.toString());
                        LocalStorageUtils.save(KEY_CONFIG_META_ID, configMetaID);

                        listener.onSuccess(configSet);
                    } else {
                        Log.e(LOG_TAG, "Invalid configuration response: " + response);
                        listener.onError(ObterexError.InvalidConfigRequestData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(ObterexError.FailedToParseConfig);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The cached config is used even if its stored key no longer matches the current
                // one, so after a version change a failed request can return the previous config.
                String config = LocalStorageUtils.retrieve(KEY_CONFIG, null);

                if (config != null) {// if remote load failue, load config from cache.
                    try {
                        configSet = new JSONObject(config);
                        listener.onSuccess(configSet);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(ObterexError.FailedToConnectToConfigServer);
                    }
                } else {
                    Log.e(LOG_TAG, "Can neither load config from server nor load config from local cache");
                    listener.onError(ObterexError.FailedToConnectToConfigServer);
                }
            }
        });
        // The signature covers every parameter put above, so any parameter added later must be
        // added before this call.
        req.setAuth(ConfigUtils.makeSignature(parameters));
        NetworkUtils.add(req);
    }

    // Remaining retries for the background config refresh.
    private static int asyncLoadConfigRetries;

    private static void asyncLoadConfig() {
        Log.i(LOG_TAG, "Async load config request asyncLoadConfigRetries = " + asyncLoadConfigRetries);
        asyncLoadConfigRetries--;
        final Activity activity = ContextUtils.getCurrentActivity();
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("game_id", ContextUtils.getGameId());
        parameters.put("version", configVersion);
        parameters.put("environment", RuntimeConstantsUtils.getEnvironment());
        parameters.put("game_version", DeviceUtils.getGameVersionName(activity));
        parameters.put("android_id", DeviceUtils.getAndroidId(activity));
        parameters.put("device", "android");
        parameters.put("domain", "funsdk");
        Log.i(LOG_TAG, "Request for game config, parameters: " + parameters.toString());

        String endpoint = RuntimeConstantsUtils.getConfigEndpoint();
        ObterexJsonRequest req = new ObterexJsonRequest(
                Request.Method.POST, 
                endpoint, 
                parameters,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status") == 1) {

                        //support config 4.0 feature and 3.0
                        if("4.0".equals(configVersion) || "3.0".equals(configVersion))
                        {
                            //1. decrypt the configuration with the game key;
                            String encode_config = response.getString(KEY_CONFIG);
                            String key = ContextUtils.getGameKey();
                            String config_str = DeviceUtils.decryptAES(encode_config, key);
                            //2. parser this string to json;
                            configSet = new JSONObject(config_str);
                        }
                        else
                        {
                            configSet = response.getJSONObject(KEY_CONFIG);
                        }
                        LocalStorageUtils.save(KEY_CONFIG, configSet.toString());
                        LocalStorageUtils.save(KEY_CONFIG_META_ID, configMetaID);
                        Log.i(LOG_TAG, "async config form server success");
                    } else {
                        // A status other than 1 is retried like a network error, and after the
                        // last attempt nothing is reported; the config already given from the
                        // cache stays in use.
                        Log.e(LOG_TAG, "Invalid configuration response: " + response);

                        if(asyncLoadConfigRetries != 0){
                            asyncLoadConfig();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(asyncLoadConfigRetries != 0){
                        asyncLoadConfig();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "Can neither load config from server");
                if(asyncLoadConfigRetries != 0){
                    asyncLoadConfig();
                }
            }
        });
        req.setAuth(ConfigUtils.makeSignature(parameters));
        NetworkUtils.add(req);
    }

    public static JSONObject getConfigSet() {
        return configSet;
    }

    /**
     * Values are joined in ascending key order, each followed by '#', then the game key is
     * appended and the whole string is hashed with MD5. For {version=4.0, game_id=g1} the sorted
     * keys are game_id and version, so the input is "g1#4.0#" followed by the key. Keys are not
     * part of the signed string, only their order.
     */
    public static String makeSignature(Map<String, String> parameters) {
        String toSign = "";
        SortedSet<String> keys = new TreeSet<String>(parameters.keySet());
        for (String key : keys) {
            String value = parameters.get(key);
            toSign = toSign + value + "#";
        }
        toSign = toSign + ContextUtils.getGameKey();

        return "FP " + ContextUtils.getGameId() + ":" + DeviceUtils.md5(toSign);
    }
}
