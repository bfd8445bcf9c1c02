package com.obterex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton account module. It drives login, bind, unbind and password flows through
 * ObterexSession and WindowManager, and reports results to a single Delegate that must be set
 * before openSession().
 */
public class ObterexAccount extends BaseModule {

  private static final String LOG_TAG = ObterexAccount.class.getSimpleName();

  private static final JobQueue jobQueue = new JobQueue();
  private static final ObterexAccount instance = new ObterexAccount();

  private static Set<ObterexAccountType> availableAccountTypes;

  private Delegate delegate;
  private boolean forceBindingFlag;
  // The social account a re-login gave instead of the bound one, until the user chooses.
  private String mismatchSnsId;
  private String mismatchSnsAccessToken;
  private String mismatchSnsName;

  // The following are default configurable values.
  private boolean enableWelcomeMessage = true;
  private boolean enableForceBinding = false;
  /**
   * 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms. This fits in an int, so the int arithmetic does not
   * overflow before widening to long.
   */
  private long forceBindingAfterMillis = 1000 * 60 * 60 * 24 * 3; // 3 days
  private boolean enableBindAccountInUserCenter = true;
  private boolean enableSwitchAccountInUserCenter = true;
  private boolean enableLogoutInUserCenter = true;
  private boolean enableSwitchToBoundAccount = true;
  private boolean enableChangePassword = true;
  private boolean enableFanpage = false;
  private String fanpageUrl;
  private boolean enableCheckSession = true;

  public static ObterexAccount getInstance() {
    return instance;
  }

  @Override
  public void initialize(JSONObject config) throws Exception {
    // A second call keeps the settings from the first one. The new config is ignored entirely.
    if (isModuleInitialized()) {
      Log.w(LOG_TAG, "ObterexAccount.initialize() is called more than once, please check your codes.");
      return;
    }

    if (config.has("enable_welcome_msg")) {
      enableWelcomeMessage = config.getBoolean("enable_welcome_msg");
    }
    if (config.has("enable_force_binding_window")) {
      enableForceBinding = config.getBoolean("enable_force_binding_window");
      if (config.has("force_binding_after_seconds")) {
        // The config value is in seconds and the field is in milliseconds. For example, 86400
        // seconds becomes 86,400,000 ms. It is read only when "enable_force_binding_window" is
        // present.
        forceBindingAfterMillis = config.getLong("force_binding_after_seconds") * 1000;
      }
    }
    if (config.has("enable_bind_account")) {
      enableBindAccountInUserCenter = config.getBoolean("enable_bind_account");
    }
    if (config.has("enable_switch_account")) {
      enableSwitchAccountInUserCenter = config.getBoolean("enable_switch_account");
    }
    if (config.has("enable_change_password")) {
      enableChangePassword = config.getBoolean("enable_change_password");
    }
    if (config.has("enable_logout")) {
      enableLogoutInUserCenter = config.getBoolean("enable_logout");
    }
    if (config.has("enable_switch_to_bound_account")) {
      enableSwitchToBoundAccount = config.getBoolean("enable_switch_to_bound_account");
    }
    // Both keys must be present. If either is missing, enableFanpage keeps its default of false
    // and fanpageUrl stays null.
    if (config.has("enable_fanpage") && config.has("fanpage_url")) {
      enableFanpage = config.getBoolean("enable_fanpage");
      fanpageUrl = config.getString("fanpage_url");
    }
    if (config.has("enable_check_session")) {
      enableCheckSession = config.getBoolean("enable_check_session");
    }

    // Stored only after every key has parsed. If a getBoolean, getLong or getString throws, the
    // module stays uninitialized.
    moduleConfig = config;
    moduleInitialized = true;
  }

  public void setDelegate(Delegate delegate) {
    this.delegate = delegate;
  }

  /**
   * Open a session.
   * You must call this method to be able to login and logout user.
   * Delegate#onOpenSession() will be called when result comes back.
   */
  public void openSession() {
    if (delegate == null) {
      Log.e(LOG_TAG, "Delegate not set, please call setDelegate() first.");
      return;
    }
    ObterexSession.getInstance().open();
  }

  /**
   * Show the login window.
   * If previous session not been closed, this method have no effect.
   * Call Delegate#onLoginSuccess() if user logged in successfully.
   * Call Delegate#onLoginError() if login failed.
   */
  public void login() {
    login(null, null);
  }

  /**
   * Login with given login type.
   * If previous session not been closed, this method have no effect.
   * Call Delegate#onLoginSuccess() if user logged in successfully.
   * Call Delegate#onLoginError() if login failed.
   */
  public void login(final ObterexAccountType accountType) {
    login(accountType, null);
  }

  /**
   * Login with given login type and extra parameters.
   * Note that the parameters will not be cached for subsequent login process.
   * If previous session not been closed, this method have no effect.
   * Call Delegate#onLoginSuccess() if user logged in successfully.
   * Call Delegate#onLoginError() if login failed.
   * @param accountType Account type.
   * @param parameters Parameters, explained as follow.
   *     - "method": Account method, set from the account type.
   *     - "email": Email address.
   *     - "password": Password.
   *     - "platform_id": Social id, in <platform>:<uid> format.
   *     - "access_token": Access token for social login, result returned by corresponding social types.
   *     - "platform_name": Social user name.
   *     - "platform_email": Social email.
   */
  public void login(ObterexAccountType accountType, Map<String, String> parameters) {
    // Returns silently when a session is already active. Logging in again requires logout() first.
    if (isUserLoggedIn()) {
      return;
    }

    if (!getSession().isOpened()) {
      Log.e(LOG_TAG, "Session not open, please call openSession() first().");
      return;
    }

    // If account type is null, let the user choose in the login window.
    if (accountType == null) {
      WindowManager.getInstance().showLogin();
      return;
    }

    // If accountType is social type, we need to ensure that login api would contain "access token" parameter
    if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
      Bundle socialParams = new Bundle();
      socialParams.putString("social_type", accountType.getSocialType());
      ObterexSdk.callApi("Social.login", socialParams, new ObterexCallback() {
        @Override
        public void onSuccess(JSONObject userProfile) {
          try {
            Map<String, String> loginParams = new HashMap<String, String>();
            loginParams.put("method", accountType.getApi());
            loginParams.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(), userProfile.getString("uid")));
            loginParams.put("access_token", userProfile.getString("access_token"));
            if (userProfile.has("email")) {
              loginParams.put("platform_email", userProfile.getString("email"));
            }
            if (userProfile.has("name")) {
              loginParams.put("platform_name", userProfile.getString("name"));
            }
            getSession().authenticate(accountType, loginParams);
          } catch (JSONException e) {
            e.printStackTrace();
            // A social profile without "uid" or "access_token" is reported as a generic login
            // error.
            onLoginError(ObterexError.ErrorUnspecific);
          }
        }
        @Override
        public void onError(ObterexError error) {
          onLoginError(error);
        }
      });
    } else {
      if (parameters == null) {
        parameters = new HashMap<>();
      }
      // Overwrites any "method" key the caller supplied. The caller's map is modified in place.
      parameters.put("method", accountType.getApi());
      getSession().authenticate(accountType, parameters);
    }
  }

  /**
   * Sign up with email and password.
   * @param email
   * @param password
   */
  public void register(String email, String password) {
    if (isUserLoggedIn()) {
      // This should not happen in production, user already logged in.
      Log.e(LOG_TAG, "User has already logged in, try to logout first.");
      return;
    }

    if (!getSession().isOpened()) {
      Log.e(LOG_TAG, "Session not open, please call openSession() first.");
      return;
    }

    Map<String, String> parameters = new HashMap<>();
    parameters.put("method", "signup");
    parameters.put("email", email);
    parameters.put("password", password);
    getSession().authenticate(ObterexAccountType.Email, parameters);
  }

  /**
   * Create a new express account.
   * A new guid is generated and stored before logging in.
   * Delegate#onLoginSuccess() will be called when login (new account) successfully.
   * While delegate#onLoginError() will be called if error occurs.
   */
  public void createNewExpressAccount() {
    Context context = ContextUtils.getCurrentActivity();
    String androidId = DeviceUtils.getAndroidId(context);
    // add time millis to reduce collision.
    String deviceId = androidId + System.currentTimeMillis();
    String guid = DeviceUtils.md5(deviceId);
    LocalStorageUtils.save("guid", guid);
    login(ObterexAccountType.Express);
  }

  /**
   * Logout the current user and reset the session.
   */
  public void logout() {
    if (!isUserLoggedIn()) {
      Log.w(LOG_TAG, "User not logged in.");
      return;
    }
    final ObterexSession session = getSession();
    // If accountType is social type, log out of the social platform first.
    final ObterexAccountType accountType = session.getAccountType();
    // The social platform is logged out first and the result is not awaited. The session is closed
    // regardless of what that call does.
    if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
      Bundle socialParams = new Bundle();
      socialParams.putString("social_type", accountType.getSocialType());
      ObterexSdk.callApi("Social.logout", new Class<?>[]{Bundle.class}, socialParams);
    }

    // Results held back for the user center reach the game before the session is cleared.
    runJobsInQueue();
    session.logout();
  }

  /**
   * Bind the current account to the given type.
   * Call Delegate#onBindAccountSuccess() if bind successfully.
   * Call Delegate#onBindAccountError() if bind failed.
   */
  public void bind() {
    bind(null, null);
  }

  public void bind(ObterexAccountType accountType) {
    bind(accountType, null);
  }

  public void bind(final ObterexAccountType accountType, Map<String, String> parameters) {
    if (!isUserLoggedIn()) {
      Log.e(LOG_TAG, "User is not logged in.");
      return;
    }

    // If account type is null, let the user choose in the binding window.
    if (accountType == null) {
      WindowManager.getInstance().showBind();
      return;
    }

    // Binding to an express account is not supported.
    if (accountType.equals(ObterexAccountType.Express)) {
      onBindAccountError(ObterexError.ErrorUnspecific);
      return;
    }


    // If accountType is social type, we need to ensure that login api would contain "access token" parameter
    if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
      Bundle socialParams = new Bundle();
      socialParams.putString("social_type", accountType.getSocialType());
      ObterexSdk.callApi("Social.login", socialParams, new ObterexCallback() {
        @Override
        public void onSuccess(JSONObject userProfile) {
          try {
            Map<String, String> loginParams = new HashMap<String, String>();
            loginParams.put("method", accountType.getApi());
            // Binding goes through authenticate() with the current fpid. The fpid tells the server
            // which existing account to attach the social identity to.
            loginParams.put("fpid", getSession().getFpid());
            loginParams.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(), userProfile.getString("uid")));
            loginParams.put("access_token", userProfile.getString("access_token"));
            if (userProfile.has("email")) {
              loginParams.put("platform_email", userProfile.getString("email"));
            }
            if (userProfile.has("name")) {
              loginParams.put("platform_name", userProfile.getString("name"));
            }
            getSession().authenticate(accountType, loginParams);
          } catch (JSONException e) {
            e.printStackTrace();
            onBindAccountError(ObterexError.FailedToBindWithSocialID);
          }
        }
        @Override
        public void onError(ObterexError error) {
          // The social module's own error is replaced with FailedToBindWithSocialID, so callers
          // always see a single bind error code.
          onBindAccountError(ObterexError.FailedToBindWithSocialID);
        }
      });
    } else {
      if (parameters == null) {
        parameters = new HashMap<>();
      }
      // Non-social binds are sent as a "signup" carrying the existing fpid. Any caller-supplied
      // "method" is overwritten.
      parameters.put("method", "signup");
      parameters.put("fpid", getSession().getFpid());
      getSession().authenticate(accountType, parameters);
    }
  }

  /**
   * Unbind an account
   * Wrapper of unbind(accountType, String)
   * @param accountType
   */
  public void unbind(ObterexAccountType accountType) {
    if (!isUserLoggedIn()) {
      Log.e(LOG_TAG, "User is not logged in.");
      delegate.onUnbindAccountError(ObterexError.UserNotLoggedIn);
      return;
    }

    String platformIdOrEmail = null;
    // The email comes from the session, not from the caller. Unbinding fails with EmailNotFound if
    // the session has no email.
    if (accountType.getGroup().equals(ObterexAccountType.Group.Email)){
      if (ObterexSession.getInstance().getEmail() == null){
        Log.e(LOG_TAG, "Unbind with email called when email in session is null");
        delegate.onUnbindAccountError(ObterexError.EmailNotFound);
        return;
      }
      else{
        platformIdOrEmail = ObterexSession.getInstance().getEmail();
      }
    } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)){
      // A social account can be unbound only when it is the session's current account type and an
      // SNS ID is known.
      if (!ObterexSession.getInstance().getAccountType().equals(accountType) || ObterexSession.getInstance().getSnsId() == null){
        Log.e(LOG_TAG, "Unbind with " + accountType + "called, when current accountType is " + ObterexSession.getInstance().getAccountType());
        delegate.onUnbindAccountError(ObterexError.BadPlatformType);
        return;
      }
      else{
        platformIdOrEmail = ObterexSession.getInstance().getSnsId();
      }
    }
    else{
      Log.e(LOG_TAG, "Unbind dont support this accountType: " + accountType);
      delegate.onUnbindAccountError(ObterexError.UnknownAccountType);
      return;
    }

    unbind(accountType, platformIdOrEmail);
  }

  /**
   * Unbind account from the social platform or email
   * @param accountType Must be email type or social type
   */
  public void unbind(ObterexAccountType accountType, String platformIdOrEmail) {
    if (!isUserLoggedIn()) {
      Log.e(LOG_TAG, "User is not logged in when trying to unbind");
      delegate.onUnbindAccountError(ObterexError.UserNotLoggedIn);
      return;
    }

    Map<String, String> parameters = new HashMap<>();
    if (accountType.getGroup().equals(ObterexAccountType.Group.Social)){
      // Adds the social platform prefix unless the colon sits at index 2, which is where
      // "xx:".indexOf(":") puts it. For example, "12345" has no colon (index -1), so it becomes
      // "<platform>:12345", while "fb:123" is passed on unchanged.
      parameters.put("platform_id", platformIdOrEmail.indexOf(":") != "xx:".indexOf(":") ? accountType.getSocialPlatform() + ":" + platformIdOrEmail : platformIdOrEmail);
    } else if (accountType.getGroup().equals(ObterexAccountType.Group.Email)){
      // For email, the session's email is sent and the platformIdOrEmail argument is not used.
      parameters.put("email", ObterexSession.getInstance().getEmail());
    } else{
      Log.e(LOG_TAG, "Unbind dont support this accountType: " + accountType);
      delegate.onUnbindAccountError(ObterexError.UnknownAccountType);
      return;
    }

    parameters.put("method", "unbind");
    // The server identifies the user by session_key here, not by fpid.
    parameters.put("session_key", ObterexSession.getInstance().getSessionKey());

    ObterexSession.getInstance().unbind(accountType, parameters);
  }

  public void changePassword(String oldPassword, String newPassword) {
    Map<String, String> changePasswordParams = new HashMap<>();
    changePasswordParams.put("game_id", ContextUtils.getGameId());
    changePasswordParams.put("game_key", ContextUtils.getGameKey());
    changePasswordParams.put("method", "change_password");
    changePasswordParams.put("fpid", ObterexSession.getInstance().getFpid());
    changePasswordParams.put("old_password", oldPassword);
    changePasswordParams.put("new_password", newPassword);
    RequestHelper.request(changePasswordParams, new RequestHelper.OnRequestListener() {
      @Override
      public void onSuccess(JSONObject data) {
        try {
          Log.i(LOG_TAG, "changePassword success = " + data.toString());
          // The UI is notified only when the change-password window is in the stack. The delegate
          // receives no callback from this path.
          onChangePasswordPending(data.getString("fpid"));
        } catch (JSONException e) {
          e.printStackTrace();
          onChangePasswordError(ObterexError.FailedChangePassword);
        }
      }

      @Override
      public void onError(ObterexError error) {
        Log.i(LOG_TAG, "changePassword error = " + error.toString());
        onChangePasswordError(error);
      }
    });
  }

  /**
   * Reset the password. User will receive a verification email to complete the process.
   * @param email
   */
  public void resetPassword(String email) {
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("method", "reset_password");
    parameters.put("email", email);
    RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
      @Override
      public void onSuccess(JSONObject data) {
        try {
          onResetPasswordPending(data.getString("fpid"));
        } catch (JSONException e) {
          e.printStackTrace();
          onResetPasswordError(ObterexError.FailedToParseAccountResponse);
        }
      }
      @Override
      public void onError(ObterexError error) {
        onResetPasswordError(error);
      }
    });
  }

  /**
   * Trigger the display of User Center
   */
  public void showUserCenter() {
    if (!isUserLoggedIn()) {
      Log.e(LOG_TAG, "User is not logged in.");
      return;
    }
    WindowManager.getInstance().showUserCenter();
  }

  /**
   * This will gather available account types which configured from server.
   * Note that the result will be cached.
   * @param listener
   */
  public void getAvailableAccountTypes(final OnGetAccountTypesListener listener) {
    // Served from the static cache after the first successful fetch, for the rest of the process.
    // A failed fetch leaves the cache null, so the next call retries.
    if (availableAccountTypes != null) {
      listener.onSuccess(availableAccountTypes);
      return;
    }

    Map<String, String> parameters = new HashMap<>();
    parameters.put("method", "retrieve_signin_methods");
    parameters.put("game_id", ContextUtils.getGameId());

    RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
      @Override
      public void onSuccess(JSONObject data) {
        try {
          JSONArray types = data.getJSONArray("signin_methods");
          if (types == null) {
            listener.onError(ObterexError.FailedToParseAccountResponse);
          } else {
            availableAccountTypes = new HashSet<>();
            for (int i = 0; i < types.length(); i++) {
              // Names are lowercased before lookup. Unknown names are logged and skipped rather
              // than failing the whole list.
              String type = types.getString(i).toLowerCase();
              ObterexAccountType accountType = ObterexAccountType.fromString(type);
              if (accountType == null) {
                Log.w(LOG_TAG, "Unrecognized account type: " + type);
              } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                // A social type is offered only if its social module helper is enabled, even when
                // the server lists it.
                if (ObterexSdk.isModuleHelperEnabled("social", accountType.name().toLowerCase())) {
                  availableAccountTypes.add(accountType);
                } else {
                  Log.w(LOG_TAG, String.format("Social module %s not enabled.", accountType.name()));
                }
              } else {
                availableAccountTypes.add(accountType);
              }
            }
            listener.onSuccess(availableAccountTypes);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          listener.onError(ObterexError.FailedToParseAccountResponse);
        }
      }
      @Override
      public void onError(ObterexError error) {
        listener.onError(error);
      }
    });
  }

  /**
   * Check if user is already logged in.
   * @return boolean
   */
  public boolean isUserLoggedIn() {
    return getSession().isActive();
  }

  /**
   * Get current session.
   * @return ObterexSession
   */
  public ObterexSession getSession() {
    return ObterexSession.getInstance();
  }

  /**
   * Shows the window asking the user to switch to the bound social account.
   */
  public void needSocialReLogin() {
    WindowManager.getInstance().showSwitchToBoundAccount();
  }

  /**
   * From Client, users could authenticate different socials account via fullscreen, however,
   * the corresponding social account might not be the same as SNS ID in session,
   * this condition is not allow unless another WindowManager would be pop up
   */
  public void socialReLogin() {
    // If accountType is social type, we need to ensure that login api would contain "access token" parameter
    final ObterexAccountType accountType = getSession().getAccountType();
    Bundle socialParams = new Bundle();
    socialParams.putString("social_type", accountType.getSocialType());
    ObterexSdk.callApi("Social.login", socialParams, new ObterexCallback() {
      @Override
      public void onSuccess(JSONObject userProfile) {
        try {
          ObterexSession session = getSession();
          String platformId = String.format("%s:%s", accountType.getSocialPlatform(), userProfile.getString("uid"));
          String accessToken = userProfile.getString("access_token");
          String platformEmail = null;
          String platformName = null;
          if (userProfile.has("email")) {
            platformEmail = userProfile.getString("email");
          }
          if (userProfile.has("name")) {
            platformName = userProfile.getString("name");
          }
          // The freshly authenticated social uid must match the SNS ID already in the session
          // before login continues. On a mismatch, the new identity is stashed in the session and
          // the user is asked to choose.
          if (platformId.equals(getSession().getSnsId())) {
            Map<String, String> loginParams = new HashMap<String, String>();
            loginParams.put("method", accountType.getApi());
            loginParams.put("platform_id", platformId);
            loginParams.put("access_token", accessToken);
            if (platformEmail != null) {
              loginParams.put("platform_email", platformEmail);
            }
            if (platformName != null) {
              loginParams.put("platform_name", platformName);
            }
            session.authenticate(accountType, loginParams);
          } else {
            // These stashed values are what onAccountMismatchContinue() uses if the user accepts
            // the new account; the session keeps the bound one for a retry.
            mismatchSnsId = platformId;
            mismatchSnsAccessToken = accessToken;
            mismatchSnsName = platformName;
            WindowManager.getInstance().showAccountMismatch();
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // Any failure in social re-login is reported as an opened session without a logged-in
          // user.
          onOpenSession(false);
        }
      }

      @Override
      public void onError(ObterexError error) {
        onOpenSession(false);
      }
    });
  }

  public void onSwitchToSocialLoginCancel() {
    ObterexSession session = getSession();
    // Handle Switch to Social Login Cancel, set AccountType to Express
    // Once you set AccountType in session to Express, the Welcome message and User center will
    // Take Express behaviour.
    session.setAccountType(ObterexAccountType.Express);
    session.activate();
    // Saved before the callbacks run, so that the welcome message and the user center already see
    // the Express type.
    session.save();
    delegate.onOpenSession(true);
    onLoginSuccess(session);
  }

  public void onAccountMismatchCancel() {
    // Cancelling the mismatch restarts the social login rather than ending it, so the user can
    // pick the matching account.
    socialReLogin();
  }

  public void onAccountMismatchContinue() {
    ObterexSession session = getSession();
    ObterexAccountType accountType = session.getAccountType();
    Map<String, String> loginParams = new HashMap<String, String>();
    loginParams.put("method", accountType.getApi());
    loginParams.put("platform_id", mismatchSnsId);
    loginParams.put("access_token", mismatchSnsAccessToken);
    if (mismatchSnsName != null) {
      loginParams.put("platform_name", mismatchSnsName);
    }
    session.authenticate(accountType, loginParams);
  }

  //============================ Inner methods ============================//

  protected void onOpenSession(boolean isLoggedIn) {
    // The delegate hears about the open session before any force-bind or login-success handling
    // runs.
    delegate.onOpenSession(isLoggedIn);
    if (!isLoggedIn) {
      return;
    }
    // Time elapsed since the session's first login. Force binding starts only once this exceeds
    // forceBindingAfterMillis. With the default of 3 days, a user who first logged in 4 days ago
    // is sent to bind() instead of onLoginSuccess().
    long millisSinceFirstLogin = System.currentTimeMillis() - getSession().getFirstLoginMillis();
    if (enableForceBinding && millisSinceFirstLogin > forceBindingAfterMillis) {
      // Force user to bind.
      forceBindingFlag = true;
      bind();
    } else {
      onLoginSuccess(getSession());
    }
  }

  protected void onLoginSuccess(ObterexSession session) {
    // Remember the most recently logged in user.
    LocalStorageUtils.save(ContextUtils.KEY_RECENTLY_USERID, session.getFpid());
    // Login windows are notified only when some window is in the stack.
    if (WindowManager.getInstance().getStackSize() != 0) {
      WindowManager.getInstance().onLoginSuccess();
    }
    // Analytics records exactly one event per login: a new user or a returning login.
    if (session.isFirstLogin()) {
      ObterexSdk.logNewUser(session.getFpid());
    } else {
      ObterexSdk.logUserLogin(session.getFpid());
    }
    delegate.onLoginSuccess(session);
    if (enableWelcomeMessage) {
      showLoginWelcome();
    }
  }

  protected void onLoginError(ObterexError error) {
    // When the main login window is showing, the error goes to that window instead of the
    // delegate.
    if (WindowManager.getInstance().isMainLoginInStack()) {
      WindowManager.getInstance().onLoginError(error);
    } else {
      delegate.onLoginError(error);
    }
  }

  protected void onBindAccountSuccess(final ObterexSession session) {
    if (!WindowManager.getInstance().isUserCenterInStack()) {
      // When binding was forced at session open, the delegate sees onLoginSuccess rather than a
      // bind result. This completes the login flow that onOpenSession interrupted.
      if (forceBindingFlag) {
        forceBindingFlag = false;
        delegate.onLoginSuccess(session);
      } else {
        delegate.onBindAccountSuccess(session);
      }
    } else {
      // Defer the callback until the user center closes.
      jobQueue.add(new JobQueue.Job() {
        @Override
        public void run() {
          delegate.onBindAccountSuccess(session);
        }
      });
    }
    WindowManager.getInstance().onBindAccountSuccess();
  }

  protected void onBindAccountError(final ObterexError error) {
    if (!WindowManager.getInstance().isUserCenterInStack()) {
      // A forced bind that fails still completes the login. The user stays logged in with the
      // unbound account and the flag is reset.
      if (forceBindingFlag) {
        forceBindingFlag = false;
        WindowManager.getInstance().onLoginSuccess();
        delegate.onLoginSuccess(getSession());
      } else {
        WindowManager.getInstance().onBindAccountError(error);
        delegate.onBindAccountError(error);
      }
    } else {
      // Same deferral as on success: the window shows the error now, and the delegate hears about
      // it when queued jobs run.
      jobQueue.add(new JobQueue.Job() {
        @Override
        public void run() {
          delegate.onBindAccountError(error);
        }
      });
      WindowManager.getInstance().onBindAccountError(error);
    }
  }

  protected void onUnbindAccountSuccess(ObterexSession session) {
    delegate.onUnbindAccountSuccess(session);
  }

  protected void onUnbindAccountError(ObterexError error) {
    delegate.onUnbindAccountError(error);
  }

  protected void onChangePasswordPending(String fpid) {
    if (WindowManager.getInstance().isChangePasswordInStack()) {
      WindowManager.getInstance().onChangePasswordPending(fpid);
    }
  }

  protected void onChangePasswordError(ObterexError error) {
    if (WindowManager.getInstance().isChangePasswordInStack()) {
      WindowManager.getInstance().onChangePasswordError(error);
    }
  }

  /**
   * The result goes to the reset-password window when it is open. Otherwise it goes to the
   * delegate, never to both.
   */
  protected void onResetPasswordPending(String fpid) {
    if (WindowManager.getInstance().isResetPasswordInStack()) {
      WindowManager.getInstance().onResetPasswordPending(fpid);
    } else {
      delegate.onResetPasswordPending(fpid);
    }
  }

  protected void onResetPasswordError(ObterexError error) {
    if (WindowManager.getInstance().isResetPasswordInStack()) {
      WindowManager.getInstance().onResetPasswordError(error);
    } else {
      delegate.onResetPasswordError(error);
    }
  }

  protected void onLogout() {
    if (WindowManager.getInstance().isUserCenterInStack()) {
      WindowManager.getInstance().onLogout();
    }
    ObterexSdk.logUserLogout();
    delegate.onLogout();
  }

  public void onCloseUserCenter() {
    delegate.onCloseUserCenter();
  }

  //============================ Inner methods ============================//

  private void showLoginWelcome() {
    Activity activity = ContextUtils.getCurrentActivity();
    final Window window = activity.getWindow();
    if (window == null) {
      Log.w(LOG_TAG, "Could not get current active window.");
      return;
    }

    LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.fp__account_login_welcome, null);
    String welcomeText = activity.getResources().getString(R.string.fp__account_login_welcome);
    ObterexSession session = getSession();
    if (session.isOpened() && session.getAccountType() != null) {
      switch (session.getAccountType().getGroup()) {
        case Express:
          // "{}" in the welcome string is replaced by the fpid for Express, the email for Email,
          // or the social name with the type for Social. The social case falls back to the fpid
          // when no name is known.
          welcomeText = welcomeText.replace("{}", session.getFpid());
          break;
        case Email:
          welcomeText = welcomeText.replace("{}", session.getEmail());
          break;
        case Social:
          if (session.getSnsName() == null) {
            welcomeText = welcomeText.replace("{}", session.getFpid());
          } else {
            welcomeText = welcomeText.replace("{}", session.getSnsName() + " (" + session.getAccountType().name() + ")");
          }
          break;
        default:
          Log.e(LOG_TAG, "Error in showLoginWelcome(): Unknown login type.");
      }
      TextView welcomeTextView = (TextView) view.findViewById(R.id.fp__account_login_welcome_msg);
      if (welcomeText != null) {
        welcomeTextView.setText(welcomeText);
        final PopupWindow welcomePopup = new PopupWindow(view);
        if (welcomePopup != null) {
          welcomePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
          welcomePopup.setHeight(200);
          welcomePopup.setAnimationStyle(R.style.fp__account_login_welcome_popup_slide);
          (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
              if (welcomePopup != null && welcomePopup.isShowing()) {
                welcomePopup.dismiss();
              }
            }
          }, 3000);
          // The popup is placed at the top of the visible frame, so it appears below the status
          // bar.
          Rect rectangle = new Rect();
          window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
          welcomePopup.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.TOP, 0, rectangle.top);
        }
      }
    }
  }

  //============================ Interfaces ============================//

  public interface Delegate {
    /**
     * Callback when the session has been opened
     * @param isLoggedIn
     */
    void onOpenSession(boolean isLoggedIn);

    /**
     * Callback when Login process finished
     * @param session
     */
    void onLoginSuccess(ObterexSession session);

    /**
     * Callback when Login process finished
     * @param error
     */
    void onLoginError(ObterexError error);

    /**
     * Callback when bind account finished
     * @param session
     */
    void onBindAccountSuccess(ObterexSession session);

    /**
     * Callback when bind account finished
     * @param error
     */
    void onBindAccountError(ObterexError error);

    /**
     * Callback when unbind account finished
     * @param session
     */
    void onUnbindAccountSuccess(ObterexSession session);

    /**
     * Callback when unbind account finished
     * @param error
     */
    void onUnbindAccountError(ObterexError error);

    /**
     * Callback that indicates the reset password email has been sent
     * @param fpid
     */
    void onResetPasswordPending(String fpid);

    /**
     * Callback when reset password finished
     * @param error
     */
    void onResetPasswordError(ObterexError error);

    /**
     * Callback when user logout.
     */
    void onLogout();

    void onCloseUserCenter();
  }

  /**
   * Receives the cached set of account types that getAvailableAccountTypes() builds.
   */
  public interface OnGetAccountTypesListener {
    void onSuccess(Set<ObterexAccountType> availableTypes);
    void onError(ObterexError error);
  }

  // ============================ Getters ============================ //

  public boolean isEnableBindAccountInUserCenter() {
    return enableBindAccountInUserCenter;
  }

  public boolean isEnableSwitchAccountInUserCenter() {
    return enableSwitchAccountInUserCenter;
  }

  public boolean isEnableChangePassword() {
    return enableChangePassword;
  }

  public boolean isEnableLogoutInUserCenter() {
    return enableLogoutInUserCenter;
  }

  public boolean isEnableFanpage() {
    return enableFanpage;
  }

  public String getFanpageUrl() {
    return fanpageUrl;
  }

  public boolean isEnableSwitchToBoundAccount() {
    return enableSwitchToBoundAccount;
  }

  public boolean isEnableCheckSession() {
    return enableCheckSession;
  }

  //============================ Activity lifecycle methods ============================
  @Override
  public void onPause() {
    WindowManager.getInstance().onPause();
  }

  @Override
  public void onResume() {
    WindowManager.getInstance().onResume();
  }

  /**
   * Runs every deferred job in the order it was queued and stops at the first null poll. Jobs
   * added while this loop runs are also executed before it returns.
   */
  public void runJobsInQueue() {
    while (true) {
      JobQueue.Job job = jobQueue.poll();
      if (job == null) {
        return;
      }
      job.run();
    }
  }
}
