/*
 * Bridges Unity scripts to the account SDK. Each static call from Unity is posted to the UI thread
 * of the activity captured by setGameObject and forwarded to the ObterexAccount singleton. Results
 * come back later through AccountDelegate, which turns each SDK callback into a UnitySendMessage
 * to the stored game object, with a fixed method name and a JSON or plain-string payload. The two
 * static fields are shared state, so setGameObject must run first to fill them. In this class,
 * openSession is the only place that installs the delegate, so SDK results reach Unity only after
 * it has run. Platform numbers from Unity are mapped to type names by array index before the SDK
 * parses them.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for interact with <code>Obterex Account Plugin</code>.
 */
@SuppressWarnings("unused")
public class ObterexAccountWrapper {
    /**
     * Captured once in setGameObject and used by every method that posts work to the UI thread, so
     * calling those methods before setGameObject dereferences null.
     */
    private static Activity activity;
    /**
     * Receiver name for every UnitySendMessage in AccountDelegate. It is read on each callback, so
     * a later setGameObject redirects all later messages.
     */
    private static String gameObject;

    /**
     * Maps a Unity platform number to the name that ObterexAccountType.fromString parses, purely
     * by array index: 0 gives express, 2 gives facebook and 5 gives googleplus. Only 0 to 5 are
     * valid; any other value throws ArrayIndexOutOfBoundsException inside the posted runnable, on
     * the UI thread.
     */
    private static String getAccountTypeFromInt(int type) {
        String[] accountTypes = {"express", "email", "facebook", "vk", "wechat", "googleplus"};
        return accountTypes[type];
    }

    /**
     * This method should be called before other methods in this wrapper class.
     *
     * @param gameObjectName This parameter should come from Unity3D.
     */
    public static void setGameObject(String gameObjectName) {
        // The activity is looked up once here and reused for all later UI-thread posts, so
        // whichever activity is current at this moment receives them.
        activity = ContextUtils.getCurrentActivity();
        gameObject = gameObjectName;
    }

    /**
     * Check if there's cached info about last time user's login status.
     */
    public static void openSession() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The delegate is installed before openSession so that the onOpenSession result
                // has a receiver. Each call installs a fresh AccountDelegate.
                ObterexAccount.getInstance().setDelegate(new AccountDelegate());
                ObterexAccount.getInstance().openSession();
            }
        });
    }

    /**
     * Return if there's a valid session.
     */
    public static boolean isUserLoggedIn() {
        // Unlike the other methods, this returns synchronously on the calling thread and never
        // touches the activity, so it works even before setGameObject.
        return ObterexAccount.getInstance().isUserLoggedIn();
    }

    /**
     * Begin the login process.
     */
    public static void login() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().login();
            }
        });
    }

    /**
     * Begin the login process specified with specific platform.
     *
     * @param type Specific platform.
     */
    public static void login(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: type 3 resolves to the name vk, which fromString turns into the account
                // type passed to login.
                ObterexAccountType accountType = ObterexAccountType.fromString(getAccountTypeFromInt(type));
                ObterexAccount.getInstance().login(accountType);
            }
        });
    }


    public static void loginWithEmail(final String email, final String password) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Email credentials reach the SDK as a map with the keys email and password,
                // rather than as separate arguments as in registerWithEmail.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("email", email);
                parameters.put("password", password);
                ObterexAccount.getInstance().login(ObterexAccountType.Email, parameters);
            }
        });
    }

    public static void createNewExpressAccount() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().createNewExpressAccount();
            }
        });
    }

    public static void registerWithEmail(final String email, final String password) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().register(email, password);
            }
        });
    }

    public static void resetPassword(final String email) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().resetPassword(email);
            }
        });
    }

    /**
     * logout.
     */
    public static void logout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().logout();
            }
        });
    }

    /**
     * Bind currently logged-in account to another platform.
     */
    public static void bind() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().bind();
            }
        });
    }

    /**
     * Bind currently logged-in account to a specific platform.
     *
     * @param type The specific platform.
     */
    public static void bind(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same index mapping as login(int); for example, 1 selects email.
                ObterexAccountType accountType = ObterexAccountType.fromString(getAccountTypeFromInt(type));
                ObterexAccount.getInstance().bind(accountType);
            }
        });
    }

    /**
     * Unbind currently logged-in account from a specific platform.
     *
     * @param type The specific platform.
     */
    public static void unbind(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccountType accountType = ObterexAccountType.fromString(getAccountTypeFromInt(type));
                ObterexAccount.getInstance().unbind(accountType);
            }
        });
    }

    /**
     * Unbind currently logged-in account from a specific platform specified with platform id or email.
     *
     * @param type   The specific platform.
     * @param platformIdOrEmail Platform_id of current platform or email for express account.
     */
    public static void unbind(final int type, final String platformIdOrEmail) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // platformIdOrEmail picks which binding of that platform to remove, while the type
                // index follows getAccountTypeFromInt.
                ObterexAccountType accountType = ObterexAccountType.fromString(getAccountTypeFromInt(type));
                ObterexAccount.getInstance().unbind(accountType, platformIdOrEmail);
            }
        });
    }

    /**
     * Show user center.
     */
    public static void showUserCenter() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().showUserCenter();
            }
        });
    }

    /**
     * Receives SDK results and forwards each one to Unity. Success callbacks send the session's
     * JSON and error callbacks send the error's JSON, each under its own Unity method name.
     */
    static class AccountDelegate implements ObterexAccount.Delegate {

        @Override
        public void onOpenSession(boolean isLoggedIn) {
            // The payload is one of two fixed JSON literals, so no serializer is needed: true
            // gives {"is_logged_in":true}.
            String s = isLoggedIn ? "{\"is_logged_in\":true}" : "{\"is_logged_in\":false}";
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountOpenSession", s);
        }

        @Override
        public void onLoginSuccess(ObterexSession session) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginSuccess", session.toJsonString());
        }

        @Override
        public void onLoginError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", error.toJsonString());
        }

        @Override
        public void onLogout() {
            // Logout carries no data, so the payload is an empty string.
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLogout", "");
        }

        @Override
        public void onBindAccountSuccess(ObterexSession session) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountBindAccountSuccess", session.toJsonString());
        }

        @Override
        public void onBindAccountError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountBindAccountError", error.toJsonString());
        }

        @Override
        public void onUnbindAccountSuccess(ObterexSession session) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountUnbindAccountSuccess", session.toJsonString());
        }

        @Override
        public void onUnbindAccountError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountUnbindAccountError", error.toJsonString());
        }

        @Override
        public void onResetPasswordPending(String fpid) {
            // A pending reset is reported to Unity under the ResetPasswordSuccess name, and the
            // payload is the raw fpid string, not JSON.
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountResetPasswordSuccess", fpid);
        }

        @Override
        public void onResetPasswordError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountResetPasswordError", error.toJsonString());
        }

        @Override
        public void onCloseUserCenter() {
            // Closing the user center has no result of its own, so the session currently held by
            // the singleton is read and sent to Unity.
            ObterexSession session = ObterexAccount.getInstance().getSession();
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountCloseUserCenter", session.toJsonString());
        }
    }
}
