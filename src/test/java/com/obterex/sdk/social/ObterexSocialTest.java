/*
 * Tests social logins through ObterexAccountWrapper: Facebook (login type 2) and Google sign-in
 * (type 5), logout, binding and unbinding, and what a relaunch shows when a cached Facebook
 * session comes back while Facebook itself is logged out. Results arrive as messages awaited by
 * name, and the windows a relaunch opens are counted through WindowManager's stack size and
 * answered by clicking their buttons. The Passport server's accounts and the FacebookSdk user data
 * are shared by all tests, so the setup unbinds the Facebook id everywhere and tests that change
 * shared data put it back in finally blocks.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.AccountTestBase;
import com.obterex.sdk.account.R;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.social.googleplus.ObterexGoogleplusHelper;
import com.obterex.sdk.social.googleplus.listeners.OnGoogleplusGetUserDataListener;
import com.obterex.sdk.unity3d.ObterexAccountWrapper;
import com.obterex.sdk.unity3d.ObterexSdkWrapper;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.stubs.Passport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ObterexSocialTest extends AccountTestBase {
    /**
     * The platform id of the test Facebook user, uid 10203040 with the "fb:" prefix, as the
     * session's sns_id and the binding error's extra show.
     */
    private static final String FB_ID = "fb:10203040";

    @Before
    public void freshFacebookUser() {
        LoginManager.getInstance().logOut();
        for (Passport.Account account : servers.passport.accounts) {
            // Removing the binding from every account makes each test's first Facebook login or
            // bind meet an unbound Facebook user.
            account.platformIds.remove(FB_ID);
        }
    }

    @Test
    public void facebookLoginCarriesTheSocialIdAndLogoutLeavesFacebook() throws Exception {
        ObterexAccountWrapper.login(2);
        JSONObject session = new JSONObject(awaitMessage("OnAccountLoginSuccess"));
        assertEquals("Facebook", session.getString("account_type"));
        assertEquals(FB_ID, session.getString("sns_id"));
        assertEquals("Fay Book", session.getString("sns_name"));
        // "user_photos" is not on the allow-list: only the allowed permissions are asked.
        assertEquals(2, AccessToken.getCurrentAccessToken().getPermissions().size());

        ObterexAccountWrapper.logout();
        awaitMessage("OnAccountLogout");
        // Logging out of the account also logs out of Facebook, clearing the access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void cancelledFacebookLoginFails() throws Exception {
        FacebookSdk.nextOutcome = FacebookSdk.Outcome.CANCEL;
        ObterexAccountWrapper.login(2);
        assertEquals(ObterexError.FacebookUserCanceledAction.getErrorCode(),
                new JSONObject(awaitMessage("OnAccountLoginError")).getInt("code"));
        assertFalse(ObterexAccountWrapper.isUserLoggedIn());
    }

    /** A Facebook player's session comes back at the next launch with Facebook logged out. */
    private static String relaunchWithFacebookLoggedOut() throws Exception {
        ObterexAccountWrapper.login(2);
        // The fpid identifies the account, so callers can tell whether a later login reached the
        // same one.
        String fpid = new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("fpid");
        // Only Facebook is logged out; the SDK's own session stays cached for the relaunch.
        LoginManager.getInstance().logOut();
        relaunchSession();
        // The relaunch opens exactly one window, the prompt whose buttons the callers click.
        await(() -> WindowManager.getInstance().getStackSize() == 1);
        return fpid;
    }

    @Test
    public void cachedFacebookSessionWithFacebookLoggedOutAsksToSwitchBack() throws Exception {
        String fpid = relaunchWithFacebookLoggedOut();
        click(R.id.fp__account_bound_play_with_bound_account_button);
        // Going back through Facebook with the same user reaches the same account, and every
        // window closes.
        assertEquals(fpid, new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("fpid"));
        assertEquals(0, WindowManager.getInstance().getStackSize());
    }

    @Test
    public void anotherFacebookUserAtReLoginIsAskedAboutAgainUntilChosen() throws Exception {
        String fpid = relaunchWithFacebookLoggedOut();
        JSONObject me = FacebookSdk.data().getJSONObject("me");
        // Facebook now answers with another user, whose name holds $ and \, characters with
        // special meaning in Java regex replacement strings, so the welcome text must show them
        // unchanged.
        me.put("id", "50607080").put("name", "Ca$h \\o/");
        try {
            click(R.id.fp__account_bound_play_with_bound_account_button);
            // Facebook returns a user other than the bound one, so a second window opens over the
            // first.
            await(() -> WindowManager.getInstance().getStackSize() == 2);
            // Cancelling asks Facebook again: the other user still is not the bound one.
            click(R.id.fp__account_bound_switch_account_button);
            await(() -> WindowManager.getInstance().getStackSize() == 3);
            assertEquals(3, WindowManager.getInstance().getStackSize());
            // Choosing the current Facebook user logs into a different account, bound to
            // fb:50607080.
            click(R.id.fp__account_bound_use_current_account_button);
            JSONObject session = new JSONObject(awaitMessage("OnAccountLoginSuccess"));
            assertEquals("fb:50607080", session.getString("sns_id"));
            assertFalse(fpid.equals(session.getString("fpid")));
            TextView welcome = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fp__account_login_welcome_msg);
            assertTrue(welcome.getText().toString().contains("Ca$h \\o/ (Facebook)"));
        } finally {
            // The shared Facebook data is restored even when an assertion fails, so later tests
            // see the original user.
            me.put("id", "10203040").put("name", "Fay Book");
        }
    }

    @Test
    public void expiredFacebookLoginWithoutSwitchingBackOpensForANewLogin() throws Exception {
        JSONObject account = servers.games.getJSONObject(GAME_ID).getJSONObject("config").getJSONObject("account");
        // Turns off switching back to the bound account in the game config held by the test
        // server; only a launch that loads the config again sees it.
        account.put("enable_switch_to_bound_account", false);
        try {
            // The next launch loads the game's new config, not the one stored at this launch.
            LocalStorageUtils.wipe("config_set");
            newLaunch();
            install(GAME_KEY);
            ObterexAccountWrapper.openSession();
            ObterexAccountWrapper.login(2);
            awaitMessage("OnAccountLoginSuccess");
            LoginManager.getInstance().logOut();
            relaunchSession();
        } finally {
            // The flag is restored before the assertions; the relaunch under the disabled flag has
            // already been made.
            account.put("enable_switch_to_bound_account", true);
        }
        // With switching back disabled, the relaunched session reports no user logged in, and a
        // new Express account can then be made.
        assertEquals("{\"is_logged_in\":false}", awaitMessage("OnAccountOpenSession"));
        ObterexAccountWrapper.createNewExpressAccount();
        assertEquals("Express", new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("account_type"));
    }

    @Test
    public void quickPlayInsteadOfSwitchingBackLogsInExpressUntilTheNextLaunch() throws Exception {
        String fpid = relaunchWithFacebookLoggedOut();
        click(R.id.fp__account_bound_quick_play_anyway_button);
        // Quick play logs into an Express session and no window stays open.
        assertEquals("Express", new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("account_type"));
        assertTrue(ObterexAccountWrapper.isUserLoggedIn());
        assertEquals(0, WindowManager.getInstance().getStackSize());

        relaunchSession();
        // At the next launch the cached Facebook session comes back with the original fpid: the
        // Express choice lasted one launch.
        assertEquals("{\"is_logged_in\":true}", awaitMessage("OnAccountOpenSession"));
        assertEquals(fpid, new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("fpid"));
    }

    @Test
    public void bindUnbindAndFacebookBoundToAnotherAccount() throws Exception {
        ObterexAccountWrapper.createNewExpressAccount();
        awaitMessage("OnAccountLoginSuccess");
        ObterexAccountWrapper.bind(2);
        JSONObject bound = new JSONObject(awaitMessage("OnAccountBindAccountSuccess"));
        // Binding Facebook to the Express account returns the Facebook id as sns_id; unbinding
        // turns the account back into Express.
        assertEquals(FB_ID, bound.getString("sns_id"));
        ObterexAccountWrapper.unbind(2);
        assertEquals("Express", new JSONObject(awaitMessage("OnAccountUnbindAccountSuccess")).getString("account_type"));

        ObterexAccountWrapper.bind(2);
        awaitMessage("OnAccountBindAccountSuccess");
        // The Facebook binding stays on the first account after its logout, so a second Express
        // account cannot take it.
        ObterexAccountWrapper.logout();
        ObterexAccountWrapper.createNewExpressAccount();
        awaitMessage("OnAccountLoginSuccess");
        ObterexAccountWrapper.bind(2);
        JSONObject error = new JSONObject(awaitMessage("OnAccountBindAccountError"));
        assertEquals(ObterexError.FacebookAccountBoundToOther.getErrorCode(), error.getInt("code"));
        assertEquals(FB_ID, error.getString("extra"));
    }

    /** The Google user getUserData gives, or null when it reports that no one is signed in. */
    private static SocialUser googleUser() {
        // A one-element array lets the anonymous listener hand its answer out, since it can
        // capture only effectively final locals.
        Object[] answer = new Object[1];
        ObterexGoogleplusHelper.getInstance().getUserData(new OnGoogleplusGetUserDataListener() {
            @Override
            public void onSuccess(SocialUser user) {
                answer[0] = user;
            }

            @Override
            public void onError(ObterexError error) {
                answer[0] = error;
            }
        });
        // getUserData must call the listener before returning, or nothing is found here.
        assertNotNull(answer[0]);
        // Only GooglePlusCurrentPersonIsNull becomes null; any other error fails the test with a
        // ClassCastException at the cast.
        return answer[0] == ObterexError.GooglePlusCurrentPersonIsNull ? null : (SocialUser) answer[0];
    }

    @Test
    public void googleSignInCompletesWithTheActivityResultTheHostHandsOn() throws Exception {
        ObterexAccountWrapper.login(5);
        // The sign-in has only been started, so no Google user is signed in yet.
        assertNull(googleUser());
        // The test takes the sign-in intent the SDK started and hands a result for it back through
        // ObterexSdkWrapper.onActivityResult, as the host activity would.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        ObterexSdkWrapper.onActivityResult(activity, 9001, Activity.RESULT_CANCELED, SignInActivity.result(activity, signIn, Activity.RESULT_CANCELED));
        // A cancelled sign-in fails the login with GooglePlusConnectionFailed.
        assertEquals(ObterexError.GooglePlusConnectionFailed.getErrorCode(), new JSONObject(awaitMessage("OnAccountLoginError")).getInt("code"));

        ObterexAccountWrapper.login(5);
        signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        ObterexSdkWrapper.onActivityResult(activity, 9001, Activity.RESULT_OK, SignInActivity.result(activity, signIn, Activity.RESULT_OK));
        JSONObject session = new JSONObject(awaitMessage("OnAccountLoginSuccess"));
        assertEquals("GooglePlus", session.getString("account_type"));
        assertTrue(session.getString("sns_id").startsWith("gp:"));
        // The session's sns_id is the Google uid with the "gp:" prefix.
        assertEquals(session.getString("sns_id"), "gp:" + googleUser().toJson().getString("uid"));
        ObterexAccountWrapper.logout();
        // Logging out of the account signs the Google user out too.
        assertNull(googleUser());
    }
}
