/*
 * Sends account API calls as signed JSON requests through Volley and turns each reply into exactly
 * one success or error callback. request() adds device and game parameters to the caller's map,
 * changing it in place. It then picks the server or client passport endpoint, signs the final map
 * and queues the request through NetworkUtils. A status of 1 passes "data" to onSuccess; other
 * statuses, unparsable bodies and connection failures each become an ObterexError for onError.
 */
package com.obterex.sdk.account;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
	private static final String LOG_TAG = RequestHelper.class.getSimpleName();
	
	public interface OnRequestListener {
		public void onSuccess(JSONObject data);
		public void onError(ObterexError error);
	}
	
	public static void request(Map<String, String> parameters, OnRequestListener listener) {
		request(parameters, false, listener);
	}
	
	/**
	 * listener is final because the anonymous Volley listeners below capture it.
	 */
	public static void request(Map<String, String> parameters, boolean isServerApi, final OnRequestListener listener) {
		buildBaseParameters(parameters);
		
		String url = (isServerApi ? RuntimeConstantsUtils.getPassportServerEndpoint() : RuntimeConstantsUtils.getPassportClientEndpoint());
		Log.i(LOG_TAG, "Request URL: " + url);
		Log.i(LOG_TAG, "Request parameters: " + parameters.keySet());
		
		ObterexJsonRequest request = new ObterexJsonRequest(
			url,
			parameters,
			new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	                try {
                		// The server wraps results as {"status":1,"data":{...}}. Any other status
                		// carries an integer "error" code, which is mapped to a ObterexError.
                		if (response.getInt("status") == 1) {
                			// Success
                			listener.onSuccess(response.getJSONObject("data"));
	                    } else {
	                    	int errorCode = response.getInt("error");
	                    	ObterexError error = ObterexError.fromCode(errorCode);
	                    	listener.onError(error);
	                    }
	                } catch(JSONException e) {
	                	// Fail to parse response
	                	e.printStackTrace();
	                	listener.onError(ObterexError.FailedToParseAccountResponse);
	                }
	            }
	        }, 
	        new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	error.printStackTrace();
	            	// Fail to connect
	            	listener.onError(ObterexError.FailedToConnectToAccountServer);
	            }
	        }
		);
		
		// Signing comes after buildBaseParameters, so the added device and game parameters are
		// part of the signed map.
		request.setAuth(makeSignatureV3(parameters));
		
		NetworkUtils.add(request);
	}
	
	private static void buildBaseParameters(Map<String, String> parameters) {
		Context context = ContextUtils.getCurrentActivity();
		
		// A language supplied by the caller is kept; otherwise it comes from the default locale.
		if (!parameters.containsKey("l")) {
			parameters.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
		}
		
		String imei = DeviceUtils.getDeviceId(context);
		if (imei != null) {
			parameters.put("imei", imei);
		}
		
		String androidId = DeviceUtils.getAndroidId(context);
		String mac = DeviceUtils.getMacAddress(context);
		if (androidId != null) {
			// The Android ID and the MAC address, when present, are joined only to seed the guid;
			// the request itself sends just android_id.
			String deviceId = androidId;
			if (mac != null) {
				deviceId += mac;
			}
			parameters.put("android_id", androidId);
			// A guid is sent only for express_signin, and only when an Android ID is available.
			if ("express_signin".equals(parameters.get("method"))) {
				parameters.put("guid", LocalStorageUtils.retrieveOrCreateGuid(deviceId));
			}
		}
		
		// Always overwrites any caller-supplied game_id.
		parameters.put("game_id", ContextUtils.getGameId());
	}
	
	private static String makeSignatureV3(Map<String, String> params) {
		StringBuilder message = new StringBuilder();
		String signature = null;
		
		// Entries are joined as key=value with & in the map's iteration order, unsorted and
		// unescaped: {a=1, b=2} gives "a=1&b=2" when iterated in that order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (message.length() > 0) {
				message.append("&");
			}
			message.append(entry.getKey()).append("=").append(entry.getValue());
		}
		
		try {
			String encrypted = DeviceUtils.encryptHmacSha256(message.toString(), ContextUtils.getGameKey());
			// The header takes the form "FP <gameId>:<hmac>". If HMAC setup throws, the method
			// returns null and that null is passed to setAuth.
			signature = String.format("FP %s:%s", ContextUtils.getGameId(), encrypted);
		} catch (NoSuchAlgorithmException | InvalidKeyException e) {
			e.printStackTrace();
		}
		
		return signature;
	}
}
