/*
 * Drives the account flows through the Unity-facing wrapper, then checks the messages sent back to
 * the game, the stored session and the passport server's state. Most tests start from an express
 * login made by the helper below and read error codes out of the JSON error messages. The tests
 * that change the server's session lifetime put it back to thirty days in a finally block, so an
 * assertion failure can't leave later tests with a different expiry. relaunchSession and
 * awaitMessage come from AccountTestBase; they start a new session and wait for a message the SDK
 * posts.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adjust.sdk.Adjust;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.caffeine.gcm.ObterexRegisterIntentService;
import com.obterex.sdk.unity3d.ObterexAccountWrapper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;

public class ObterexAccountTest extends AccountTestBase {

    /**
     * Starts an express account and waits for the login-success message, so the login is complete
     * when this returns; the fpid is taken from that message.
     */
    private static String expressLogin() throws Exception {
        ObterexAccountWrapper.createNewExpressAccount();
        return new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("fpid");
    }

    /**
     * Error messages are JSON objects, and their numeric code field is compared with ObterexError
     * codes.
     */
    private static int errorCode(String message) throws Exception {
        return new JSONObject(message).getInt("code");
    }

    @Test
    public void freshInstallOpensWithoutAUser() {
        // The open-session message holds only the is_logged_in flag, so the exact string match
        // also shows that no other field is present.
        assertEquals("{\"is_logged_in\":false}", UnityPlayer.lastMessage("OnAccountOpenSession"));
        assertFalse(ObterexAccountWrapper.isUserLoggedIn());
    }

    @Test
    public void expressLoginIsResumedAtTheNextLaunch() throws Exception {
        String fpid = expressLogin();
        assertTrue(ObterexAccountWrapper.isUserLoggedIn());
        // lastMessage reads the same success message that expressLogin already waited for, so no
        // second wait is needed.
        assertEquals("Express", new JSONObject(UnityPlayer.lastMessage("OnAccountLoginSuccess")).getString("account_type"));

        // The server's check extends the session, and the next launch reads the new expiry.
        servers.passport.sessionExpireIn = 60L * 24 * 3600;
        // The lifetime is in seconds: 60 * 24 * 3600 is 5,184,000, or 60 days. The try/finally
        // restores the 30-day value even if an assertion fails.
        try {
            relaunchSession();
            assertEquals("{\"is_logged_in\":true}", awaitMessage("OnAccountOpenSession"));
        } finally {
            servers.passport.sessionExpireIn = 30L * 24 * 3600;
        }
        // The login resumed at relaunch reports the same fpid as the first login.
        assertEquals(fpid, new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("fpid"));
        long expireOn = new JSONObject(((ObterexSession) LocalStorageUtils.readObject("session")).toJsonString()).getLong("expire_on");
        // expire_on is in epoch seconds. Requiring more than 59 days (5,097,600 s) ahead shows
        // that the 60-day answer was stored. The 30-day default would give only about 2,592,000 s.
        assertTrue(expireOn > System.currentTimeMillis() / 1000 + 59L * 24 * 3600);
    }

    @Test
    public void firstLoginOfAnInstallIsANewUserAndLaterOnesAreLogins() throws Exception {
        // The event count is taken first, so the assertion below can index the event this login
        // tracks, whatever earlier tests tracked.
        int tracked = Adjust.trackedEvents.size();
        String fpid = expressLogin();
        assertTrue(ObterexAccount.getInstance().getSession().isFirstLogin());
        // The modules hear the new user as a login: push registration starts, Adjust tracks the first launch.
        assertEquals(ObterexRegisterIntentService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        // The first event tracked after the count carries the new user's fpid as a callback
        // parameter.
        assertEquals(fpid, Adjust.trackedEvents.get(tracked).callbackParameters.get("fpid"));

        // After logout, a second login in the same install is no longer a first login.
        ObterexAccountWrapper.logout();
        expressLogin();
        assertFalse(ObterexAccount.getInstance().getSession().isFirstLogin());
    }

    @Test
    public void rejectedOrExpiredSessionOpensWithoutAUser() throws Exception {
        expressLogin();
        // Clearing the server's sessions makes the check at relaunch reject the stored session.
        servers.passport.sessions.clear();
        relaunchSession();
        assertEquals("{\"is_logged_in\":false}", awaitMessage("OnAccountOpenSession"));

        // A lifetime of zero gives a session whose expiry has already passed by the next launch,
        // which then opens without a user.
        servers.passport.sessionExpireIn = 0;
        try {
            ObterexAccountWrapper.createNewExpressAccount();
            awaitMessage("OnAccountLoginSuccess");
        } finally {
            servers.passport.sessionExpireIn = 30L * 24 * 3600;
        }
        relaunchSession();
        assertEquals("{\"is_logged_in\":false}", awaitMessage("OnAccountOpenSession"));

        // The server says the stored session is another player's: it opens without a user, and
        // the player can log in anew.
        expressLogin();
        ObterexSession stored = (ObterexSession) LocalStorageUtils.readObject("session");
        // fpid is a private field, so reflection rewrites it on the stored object, which is then
        // written back. At relaunch the server sees a session that names another player.
        Field storedFpid = ObterexSession.class.getDeclaredField("fpid");
        storedFpid.setAccessible(true);
        storedFpid.set(stored, "10");
        LocalStorageUtils.writeObject("session", stored);
        relaunchSession();
        assertEquals("{\"is_logged_in\":false}", awaitMessage("OnAccountOpenSession"));
        expressLogin();
        // Even after that mismatch, a fresh express login succeeds.
        assertTrue(ObterexAccountWrapper.isUserLoggedIn());
    }

    @Test
    public void emailRegisterLoginAndWrongPassword() throws Exception {
        // Registering logs the new email user straight in, with no separate login call.
        ObterexAccountWrapper.registerWithEmail("ann@game.example", "secret1");
        String fpid = new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("fpid");
        ObterexAccountWrapper.logout();
        // The logout message has an empty body.
        assertEquals("", UnityPlayer.lastMessage("OnAccountLogout"));
        assertFalse(ObterexAccountWrapper.isUserLoggedIn());

        ObterexAccountWrapper.loginWithEmail("ann@game.example", "wrong-1");
        // A wrong password is reported on the login error channel with the WrongPassword code.
        assertEquals(ObterexError.WrongPassword.getErrorCode(), errorCode(awaitMessage("OnAccountLoginError")));
        ObterexAccountWrapper.loginWithEmail("ann@game.example", "secret1");
        JSONObject session = new JSONObject(awaitMessage("OnAccountLoginSuccess"));
        // The email login resolves to the same fpid as the registration, and the session JSON
        // includes the email.
        assertEquals(fpid, session.getString("fpid"));
        assertEquals("ann@game.example", session.getString("email"));
    }

    @Test
    public void resetPasswordForKnownAndUnknownEmail() throws Exception {
        ObterexAccountWrapper.registerWithEmail("bob@game.example", "secret1");
        String fpid = new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("fpid");
        ObterexAccountWrapper.resetPassword("bob@game.example");
        // The reset-password success message is the account's fpid itself, not JSON.
        assertEquals(fpid, awaitMessage("OnAccountResetPasswordSuccess"));
        ObterexAccountWrapper.resetPassword("nobody@game.example");
        // For an address with no account, the reset fails with EmailNotFound.
        assertEquals(ObterexError.EmailNotFound.getErrorCode(), errorCode(awaitMessage("OnAccountResetPasswordError")));
    }

    @Test
    public void registeringATakenEmailFails() throws Exception {
        ObterexAccountWrapper.registerWithEmail("cat@game.example", "secret1");
        awaitMessage("OnAccountLoginSuccess");
        ObterexAccountWrapper.logout();
        // Registering the same email again after logout fails on the login error channel.
        ObterexAccountWrapper.registerWithEmail("cat@game.example", "secret2");
        assertEquals(ObterexError.EmailAlreadyRegistered.getErrorCode(), errorCode(awaitMessage("OnAccountLoginError")));
    }

    @Test
    public void unbindEmailTurnsTheAccountExpress() throws Exception {
        expressLogin();
        // The immutable Map.of result is copied into a HashMap, so the bind call receives a
        // mutable map.
        ObterexAccount.getInstance().bind(ObterexAccountType.Email, new java.util.HashMap<>(java.util.Map.of("email", "dan@game.example", "password", "secret1")));
        assertEquals("Email", new JSONObject(awaitMessage("OnAccountBindAccountSuccess")).getString("account_type"));
        ObterexAccountWrapper.unbind(1);
        // After unbinding, the session reports Express with no email field, and the in-memory
        // session's email is null too.
        JSONObject session = new JSONObject(awaitMessage("OnAccountUnbindAccountSuccess"));
        assertEquals("Express", session.getString("account_type"));
        assertFalse(session.has("email"));
        assertNull(ObterexAccount.getInstance().getSession().getEmail());
    }

    @Test
    public void requestSignedWithAnotherKeyIsRefused() throws Exception {
        // Initializing again with a different key signs requests that the server refuses, and the
        // reset is reported as InvalidSession.
        ContextUtils.initialize(activity, GAME_ID, "not-the-game-key");
        ObterexAccountWrapper.resetPassword("ann@game.example");
        assertEquals(ObterexError.InvalidSession.getErrorCode(), errorCode(awaitMessage("OnAccountResetPasswordError")));
    }
}
