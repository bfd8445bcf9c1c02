/*
 * Keeps one process-wide login session, restored from local storage when the class loads, and
 * moves it through the states Closed, Opened and Active. open() decides whether a cached session
 * can be reused: it checks the stored fields and the expiry, and can ask the server to confirm.
 * authenticate() logs in or binds another account, and unbind() removes a bound email or social
 * account; each reports its outcome through ObterexAccount callbacks. Server replies replace the
 * fpid, session key and expiry, and save() persists the whole object, but only while Active.
 * open() must run before authenticate() or unbind(), which otherwise fail with UserNotLoggedIn.
 */
package com.obterex.sdk.account;

import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexSession implements Serializable {
	private static final String LOG_TAG = ObterexSession.class.getSimpleName();
	
	/**
	 * True only for a session restored from storage; open() reuses credentials only in that case.
	 */
	private boolean isFromCache;
	private String fpid;
	private String sessionKey;
	/**
	 * Expiry in seconds since the epoch, not milliseconds; open() multiplies it by 1000 before
	 * comparing.
	 */
	private long expireOn;
	
	private String email;
	
	private ObterexAccountType accountType;
	
	private String snsPlatform;
	private String snsId;
	private String snsName;
	private String snsAccessToken;
	
	private State state;
	
	private static final String KEY_SESSION = "session";
	private static final String KEY_FIRST_LOGIN_MILLIS = "first_login_millis";
	
	/**
	 * Wall-clock milliseconds of this install's first login, filled in by save() and kept by
	 * clear().
	 */
	private long firstLoginMillis;
	// Set by the save() that recorded the first login time, so that login is reported as a new user.
	private transient boolean firstLoginRecorded;
	
	private static ObterexSession instance;
	
	static {
		// When storage yields null, a fresh empty session is created instead.
		instance = (ObterexSession) LocalStorageUtils.readObject(KEY_SESSION);
		if (instance == null) {
			instance = new ObterexSession();
		} else {
			// A restored session always starts Closed, whatever state was stored, so open() must
			// revalidate it. The transient firstLoginRecorded comes back false.
			instance.isFromCache = true;
			instance.state = State.Closed;
		}
	}
	
	private ObterexSession() {
		isFromCache = false;
		state = State.Closed;
	}

	public static ObterexSession getInstance() {
		return instance;
	}
	
	/**
	 * Sessions that are not Active are never written, so storage only ever holds logged-in
	 * credentials.
	 */
	protected void save() {
		if (isActive()) {
			// The first login time is set before writing, so the stored session carries it.
			this.saveFirstLoginIfNeeded();
			LocalStorageUtils.writeObject(KEY_SESSION, this);
		}
	}
	
	/**
	 * Wipes the stored copy and the in-memory credentials but leaves state and firstLoginMillis
	 * untouched; each caller sets the state itself.
	 */
	protected void clear() {
		LocalStorageUtils.wipe(KEY_SESSION);
		
		fpid = null;
		sessionKey = null;
		expireOn = 0;
		
		email = null;
		
		accountType = null;

		snsPlatform = null;
		snsId = null;
		snsName = null;
		snsAccessToken = null;
		
		isFromCache = false;
	}
	
	/**
	 * Returning to Closed means open() must be called again before authenticate() or unbind() will
	 * run.
	 */
	public void close() {
		state = State.Closed;
		clear();
	}
	
	/**
	 * Makes an opened session the logged-in one, as it stands.
	 */
	protected void activate() {
		state = State.Active;
	}
	
	public void logout() {
		this.deactive();
		ObterexAccount.getInstance().onLogout();
	}
	
	/**
	 * Expects accountType to be set. Social accounts are also signed out of their platform. The
	 * state drops to Opened rather than Closed, so authenticate() can follow without reopening.
	 */
	public void deactive() {
		if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
			Bundle parameters = new Bundle();
			parameters.putString("social_type", accountType.getSocialType());
			ObterexSdk.callApi("Social.logout", new Class[] { Bundle.class }, parameters);
		}
		state = State.Opened;
		clear();
	}
	
	public void open() {
		// Already opened: the current activity is reported again without touching the server.
		if (isOpened()) {
			ObterexAccount.getInstance().onOpenSession(isActive());
			return;
		}
		
		// Credentials are reused only from a cached session that has an fpid, a key and a positive
		// expiry; otherwise the session opens with no user.
		if (!isFromCache || 
			fpid == null || 
			sessionKey == null || 
			expireOn <= 0) {
			state = State.Opened;
			ObterexAccount.getInstance().onOpenSession(false);
			return;
		}
		
		Calendar expireDate = Calendar.getInstance();
		expireDate.setTimeInMillis(expireOn * 1000);
		// An expiry equal to now counts as expired, because after() is strict.
		if (!expireDate.after(Calendar.getInstance())) {
			state = State.Opened;
			ObterexAccount.getInstance().onOpenSession(false);
			return;
		}
		
		// With checking disabled, the cached session is trusted offline and is not saved again.
		if (!ObterexAccount.getInstance().isEnableCheckSession()) {
			state = State.Active;
			ObterexAccount.getInstance().onOpenSession(true);
			return;
		}
		
		Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("method", "check_session");
        parameters.put("session_key", sessionKey);
		
        // The true flag sends check_session to the server endpoint rather than the client one.
        RequestHelper.request(parameters, true, new RequestHelper.OnRequestListener() {	
			@Override
			public void onSuccess(JSONObject data) {
				try {
                	// A different fpid from the server means the cached key now belongs to another
                	// user, so local credentials are dropped and the session opens without a user.
                	if (!data.has("fpid") || !fpid.equals(data.getString("fpid"))) {
                		state = State.Opened;
    					clear();
    					ObterexAccount.getInstance().onOpenSession(false);
                    	return;
                	}
                	// The expiry is renewed relative to now: at 1000 s with expire_in 3600 it
                	// becomes 4600.
                	expireOn = System.currentTimeMillis() / 1000 + data.getLong("expire_in");
                	if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                		Bundle params = new Bundle();
            			params.putString("social_type", accountType.getSocialType());
            			
            			// The reflective call returns an Object, which is cast and unboxed here.
            			boolean isSocialLoggedIn = (Boolean)ObterexSdk.callApi("Social.isUserLoggedIn", new Class[] { Bundle.class }, params);
            			
                    	if (isSocialLoggedIn) {
                    		state = State.Active;
                    		save();
                    		ObterexAccount.getInstance().onOpenSession(true);
                    	} else {
                    		// When switching to the bound account is enabled, the user is asked to
                    		// log in to the social platform again instead of getting
                    		// onOpenSession.
                    		if (ObterexAccount.getInstance().isEnableSwitchToBoundAccount()) {
                    			state = State.Opened;
                    			ObterexAccount.getInstance().needSocialReLogin();
    						} else {
    							// Here, and in onError below, the cached credentials stay in
    							// memory and only the state drops to Opened.
    							Log.e(LOG_TAG, "Social session expired");
    							state = State.Opened;
    							ObterexAccount.getInstance().onOpenSession(false);
    						}
                    	}
    				} else {
    					state = State.Active;
    					save();
						ObterexAccount.getInstance().onOpenSession(true);
    				}
                } catch (JSONException e) {
                	e.printStackTrace();
                	state = State.Opened;
                	clear();
                	ObterexAccount.getInstance().onOpenSession(false);
                }
			}
			
			@Override
			public void onError(ObterexError error) {
				ObterexSession.this.state = State.Opened;
    			ObterexAccount.getInstance().onOpenSession(false);
			}
		});
	}
	
	/**
	 * Requires an opened session. The server reply always supplies a new fpid and session key for
	 * the remaining account.
	 */
	public void unbind(final ObterexAccountType unbindAccountType, Map<String, String> parameters) {
		if (!isOpened()) {
			Log.e(LOG_TAG, "In authenticate(): session not opened.");
			ObterexAccount.getInstance().onUnbindAccountError(ObterexError.UserNotLoggedIn);
			return;
		}
		
		RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
			
			@Override
			public void onSuccess(JSONObject data) {
				try {
					// After an email is unbound, an account that logged in by email falls back to
					// Express.
					if (unbindAccountType.getGroup().equals(ObterexAccountType.Group.Email)) {
						if (ObterexSession.instance.getAccountType().getGroup().equals(ObterexAccountType.Group.Email)) {
							ObterexSession.instance.setAccountType(ObterexAccountType.Express);
						}
						ObterexSession.instance.email = null;
					} else if (unbindAccountType.getGroup().equals(ObterexAccountType.Group.Social)) {
						Bundle params = new Bundle();
						params.putString("social_type", unbindAccountType.getSocialType());
						ObterexSdk.callApi("Social.logout", new Class[] { Bundle.class }, params);
						
						ObterexSession.instance.snsAccessToken = null;
						ObterexSession.instance.snsId = null;
						ObterexSession.instance.snsName = null;
						ObterexSession.instance.snsPlatform = null;
						
						// After a social unbind, the account type falls back to Email if an email
						// is still bound, and to Express otherwise.
						if (ObterexSession.instance.getEmail() != null) {
							ObterexSession.instance.setAccountType(ObterexAccountType.Email);
						} else {
							ObterexSession.instance.setAccountType(ObterexAccountType.Express);
						}
					}
					ObterexSession.instance.fpid = data.getString("fpid");
	            	ObterexSession.instance.sessionKey = data.getString("session_key");
	            	ObterexSession.instance.expireOn = System.currentTimeMillis() / 1000 + data.getLong("session_expire_in");
	            	ObterexSession.instance.state = State.Active;
	            	
	            	ObterexSession.this.save();
	            	
	            	ObterexAccount.getInstance().onUnbindAccountSuccess(ObterexSession.instance);
				} catch (JSONException e) {
					e.printStackTrace();
					ObterexAccount.getInstance().onUnbindAccountError(ObterexError.FailedToParseAccountResponse);
				}
			}
			
			@Override
			public void onError(ObterexError error) {
				ObterexAccount.getInstance().onUnbindAccountError(error);
			}
		});
	}
	
	public void authenticate(final ObterexAccountType accountType, final Map<String, String> parameters) {
		if (!isOpened()) {
			Log.e(LOG_TAG, "In authenticate(): session not opened.");
			ObterexAccount.getInstance().onLoginError(ObterexError.UserNotLoggedIn);
			return;
		}
		
		// Captured before the request because the callback runs later. A session that is Active at
		// this point makes the call a bind rather than a login.
		final boolean oldStateIsActive = isActive();
		final String oldFpid = fpid;
		
		RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
			@Override
            public void onSuccess(JSONObject data) {
				try {
	                // When a bind returns a different fpid, the account being bound already
	                // belongs to another user. That social platform is signed out, and the session
	                // is left unchanged.
	                if (oldStateIsActive && data.has("fpid") && !oldFpid.equals(data.getString("fpid"))) {
	                	if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
	                		Bundle params = new Bundle();
	            			params.putString("social_type", accountType.getSocialType());
	            			ObterexSdk.callApi("Social.logout", new Class[] { Bundle.class }, params);
	                	}
	                	
	                	String accountBoundToPlatform = null;
	                	if (parameters.containsKey("platform_id")) {
	                		// Absent platform_id leaves the error extra null.
	                		accountBoundToPlatform = parameters.get("platform_id");
	        			}
	                	ObterexError error;
						switch (accountType) {
						case Facebook:
							error = ObterexError.FacebookAccountBoundToOther;
							break;
						case VK:
							error = ObterexError.VkAccountBoundToOther;
							break;
						case GooglePlus:
							error = ObterexError.GooglePlusAccountBoundToOther;
							break;
						default:
							error = ObterexError.AccountBoundToOther;
							break;
						}
						error.setExtra(accountBoundToPlatform);
						ObterexAccount.getInstance().onBindAccountError(error);
						return;
	                }
	                
	            	// Old credentials are wiped from memory and storage before the new account's
	            	// values are filled in.
	            	clear();
	            	
	            	instance.accountType = accountType;
	            	if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
	            		snsPlatform = accountType.name();
		                snsId = parameters.get("platform_id");
		                snsName = parameters.get("platform_name");
		                snsAccessToken = parameters.get("access_token");
	            	} else if (accountType.getGroup().equals(ObterexAccountType.Group.Email)) {
	            		email = parameters.get("email");
	            	} else if (accountType.getGroup().equals(ObterexAccountType.Group.Express)) {
	            		// Email
	            		if (data.has("email") && !data.isNull("email")) {
	            			instance.accountType = ObterexAccountType.Email;
	            			email = data.getString("email");
	            		}
	            	}
	            	
	            	instance.fpid = data.getString("fpid");
	            	instance.sessionKey = data.getString("session_key");
	            	instance.expireOn = System.currentTimeMillis() / 1000 + data.getLong("session_expire_in");
	            	// Active must be set before save(), which writes nothing otherwise.
	            	instance.state = State.Active;

	            	save();
	            	
	            	// Success is reported as a login or a bind, depending on the state captured
	            	// before the request.
	            	if (!oldStateIsActive) {
	            		ObterexAccount.getInstance().onLoginSuccess(instance);
	            	} else {
	                    ObterexAccount.getInstance().onBindAccountSuccess(instance);
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
					if (!oldStateIsActive) {
						ObterexAccount.getInstance().onLoginError(ObterexError.FailedToParseAccountResponse);
					} else {
						ObterexAccount.getInstance().onBindAccountError(ObterexError.FailedToParseAccountResponse);
					}
				}
            }
			
			@Override
			public void onError(ObterexError error) {
				if (!oldStateIsActive) {
					ObterexAccount.getInstance().onLoginError(error);
				} else {
					ObterexAccount.getInstance().onBindAccountError(error);
				}
			}
		});
	}
	
	/**
	 * A stored value of 0 means no first login was recorded yet. Only then is the current time
	 * written, so firstLoginRecorded is true on that one save and false on every later save.
	 */
	private void saveFirstLoginIfNeeded() {
		if (isActive()) {
			firstLoginMillis = LocalStorageUtils.retrieveLong(KEY_FIRST_LOGIN_MILLIS, 0);
			firstLoginRecorded = firstLoginMillis == 0;
			if (firstLoginRecorded) {
				Log.i(LOG_TAG, "This is the first time the user logs in");
				firstLoginMillis = System.currentTimeMillis();
				LocalStorageUtils.save(KEY_FIRST_LOGIN_MILLIS, firstLoginMillis);
			}
		}
	}
	
	/**
	 * True while Active when the last save() recorded the first login time of this install.
	 */
	public boolean isFirstLogin() {
		return isActive() && firstLoginRecorded;
	}
	
	public boolean isActive() {
		return state.equals(State.Active);
	}
	
	public boolean isOpened() {
		// Opened and Active both count as opened.
		return !state.equals(State.Closed);
	}
	
	public String getFpid() {
		return fpid;
	}
	
	public String getSessionKey() {
		return sessionKey;
	}
	
	public ObterexAccountType getAccountType() {
		return accountType;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getSnsPlatform() {
		return snsPlatform;
	}
	
	public String getSnsId() {
		return snsId;
	}
	
	public String getSnsName() {
		return snsName;
	}
	
	public String getSnsAccessToken() {
		return snsAccessToken;
	}
	
	public long getFirstLoginMillis() {
		return firstLoginMillis;
	}
	
	protected void setAccountType(ObterexAccountType accountType) {
		this.accountType = accountType;
	}
	
	public void setSnsAccessToken(String snsAccessToken) {
		this.snsAccessToken = snsAccessToken;
	}
	
	public void setSnsId(String snsId) {
		this.snsId = snsId;
	}
	
	public void setSnsName(String snsName) {
		this.snsName = snsName;
	}
	
	public void setSnsPlatform(String snsPlatform) {
		this.snsPlatform = snsPlatform;
	}
	
	@Override
	public String toString() {
		// The expiry prints as raw seconds.
		return String.format("{fpid=%s, session_key=%s, expires=%d}", fpid, sessionKey, expireOn);
	}
	
	/**
	 * Returns null only when a JSONException occurs. The SNS access token is never included, and
	 * accountType must be set.
	 */
	public String toJsonString() {
		String result = null;
		
		JSONObject json = new JSONObject();
		try {
			// Note that null values will be ignored by json.put() .
			json.put("fpid", fpid);
			json.put("session_key", sessionKey);
			json.put("email", email);
			
			json.put("expire_on", expireOn);
			json.put("account_type", accountType.name());
			json.put("sns_platform", snsPlatform);
			json.put("sns_id", snsId);
			json.put("sns_name", snsName);
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Closed: open() has not run. Opened: ready for authenticate() but with no logged-in user.
	 * Active: logged in with credentials.
	 */
	private enum State {
		Closed,
		Opened,
		Active,
	}
}
