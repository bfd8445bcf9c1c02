/*
 * Drives the account windows the way a player would, clicking and typing by resource id in the
 * popup on top of the WindowManager stack, on top of the open session set up by AccountTestBase.
 * Each flow starts through ObterexAccountWrapper. Results are read from the stack size, view
 * visibility, toasts and alert dialogs, and the Unity messages, which awaitMessage consumes in
 * order so that each wait only looks past the messages already seen. The flows cover login, email
 * binding from the game or from the user center, changing and resetting a password, switching
 * account, binding forced after a relaunch, and a logout while a bind result is still held.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.unity3d.ObterexAccountWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountWindowsTest extends AccountTestBase {

    /**
     * An express login made through the main login window. It consumes the login success message
     * so that later waits in the test find only newer messages.
     */
    private static void loginFromWindow() throws Exception {
        ObterexAccountWrapper.login();
        // The main login window may be pushed only after the main looper has run, so the click
        // waits for it.
        await(() -> WindowManager.getInstance().isMainLoginInStack());
        click(R.id.fp__account_express_login_button);
        awaitMessage("OnAccountLoginSuccess");
    }

    /** From the bind window on top: the email form, filled in and sent. */
    private static void bindEmailFromWindow(String email) throws Exception {
        // The password and its confirmation are the same, so the form passes its match check and
        // is sent.
        click(R.id.fp__account_bind_email_clickable);
        type(R.id.fp__account_email_field, email);
        type(R.id.fp__account_password_field, "secret1");
        type(R.id.fp__account_confirm_password_field, "secret1");
        click(R.id.fp__account_bind_with_email_button);
    }

    @Test
    public void mainLoginWindowSignsInExpressAndCloses() throws Exception {
        loginFromWindow();
        assertTrue(ObterexAccountWrapper.isUserLoggedIn());
        // A stack size of 0 means every account window closed after the login.
        assertEquals(0, WindowManager.getInstance().getStackSize());
        // The welcome popup greets the express player by id.
        PopupWindow welcome = shadowOf(activity.getApplication()).getLatestPopupWindow();
        TextView message = welcome.getContentView().findViewById(R.id.fp__account_login_welcome_msg);
        assertTrue(welcome.isShowing());
        assertEquals("Welcome, " + ObterexAccount.getInstance().getSession().getFpid() + "!", message.getText().toString());
    }

    @Test
    public void mainLoginWindowShowsTheSocialButtonsTheServerAndHelpersAllow() throws Exception {
        ObterexAccountWrapper.login();
        await(() -> WindowManager.getInstance().isMainLoginInStack());
        // Lets answers to pending requests arrive before the button visibility is read.
        settle();
        // The server offers Facebook and Google, and both helpers are set up: the small buttons show.
        assertEquals(View.GONE, view(R.id.fp__account_fb_large_login_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fp__account_social_play_with).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fp__account_fb_small_login_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fp__account_gp_small_login_button).getVisibility());
    }

    @Test
    public void emailLoginWindowChecksInputThenSignsIn() throws Exception {
        // The account is registered directly through the wrapper, without windows, and then logged
        // out so that the login window can offer email login.
        ObterexAccountWrapper.registerWithEmail("eve@game.example", "secret1");
        awaitMessage("OnAccountLoginSuccess");
        ObterexAccountWrapper.logout();
        ObterexAccountWrapper.login();
        click(R.id.fp__account_email_login_clickable);
        type(R.id.fp__account_email_field, "not-an-email");
        type(R.id.fp__account_password_field, "secret1");
        click(R.id.fp__account_email_login_button);
        // A malformed email is rejected in an alert dialog before anything is sent.
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.fp__account_error_invalid_email), message.getText().toString());

        type(R.id.fp__account_email_field, "eve@game.example");
        type(R.id.fp__account_password_field, "wrong-1");
        click(R.id.fp__account_email_login_button);
        await(() -> ShadowToast.getLatestToast() != null);
        // A wrong password shows the server's error as a toast, and the main login window stays
        // open so the player can try again.
        assertEquals(ObterexError.WrongPassword.getErrorMsg(), ShadowToast.getTextOfLatestToast());
        assertTrue(WindowManager.getInstance().isMainLoginInStack());

        type(R.id.fp__account_password_field, "secret1");
        click(R.id.fp__account_email_login_button);
        assertEquals("eve@game.example", new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("email"));
        assertEquals(0, WindowManager.getInstance().getStackSize());
    }

    @Test
    public void bindToEmailFromTheUserCenterThenChangePassword() throws Exception {
        loginFromWindow();
        ObterexAccountWrapper.showUserCenter();
        assertTrue(WindowManager.getInstance().isUserCenterInStack());
        // The change-password button stays hidden until the account has an email bound.
        assertEquals(View.GONE, view(R.id.fp__account_change_password_button).getVisibility());
        click(R.id.fp__account_bind_account_button);
        bindEmailFromWindow("fay@game.example");
        // The bind result waits until the user center closes.
        await(() -> WindowManager.getInstance().getStackSize() == 1);
        assertEquals(View.VISIBLE, view(R.id.fp__account_change_password_button).getVisibility());
        assertTrue(((TextView) view(R.id.fp__account_bound_info)).getText().toString().contains("fay@game.example"));

        click(R.id.fp__account_change_password_button);
        // The old password field masks what is typed into it.
        assertTrue(((TextView) view(R.id.fp__account_old_password_field)).getTransformationMethod() instanceof PasswordTransformationMethod);
        type(R.id.fp__account_old_password_field, "secret1");
        type(R.id.fp__account_new_password_field, "secret2");
        type(R.id.fp__account_re_enter_new_password_field, "secret2");
        click(R.id.fp__account_change_password_button);
        // The change-password window closes itself once the change succeeds, and a toast confirms
        // it.
        await(() -> !WindowManager.getInstance().isChangePasswordInStack());
        assertEquals(activity.getString(R.string.fp__account_change_password_changed), ShadowToast.getTextOfLatestToast());

        click(R.id.fp__account_close_button);
        assertEquals(0, WindowManager.getInstance().getStackSize());
        // Closing the user center first reports the account with its new email, and then hands
        // over the bind result that was held back.
        assertEquals("fay@game.example", new JSONObject(awaitMessage("OnAccountCloseUserCenter")).getString("email"));
        assertEquals("Email", new JSONObject(awaitMessage("OnAccountBindAccountSuccess")).getString("account_type"));
    }

    @Test
    public void bindingAnEmailOfAnotherAccountFails() throws Exception {
        ObterexAccountWrapper.registerWithEmail("gus@game.example", "secret1");
        awaitMessage("OnAccountLoginSuccess");
        ObterexAccountWrapper.logout();
        loginFromWindow();
        ObterexAccountWrapper.bind();
        bindEmailFromWindow("gus@game.example");
        // The email already belongs to the account registered above, so the bind fails with that
        // error code.
        assertEquals(ObterexError.EmailAlreadyRegistered.getErrorCode(),
                new JSONObject(awaitMessage("OnAccountBindAccountError")).getInt("code"));
    }

    @Test
    public void bindWindowOfTheGameClosesAfterBindingAndShowsTheCurrentAccount() throws Exception {
        loginFromWindow();
        ObterexAccountWrapper.bind();
        // Opened by the game, the bind window is the bottom one: it has no back button.
        assertEquals(View.INVISIBLE, view(R.id.com_obterex_sdk_account_back_button).getVisibility());
        bindEmailFromWindow("jo@game.example");
        assertEquals("jo@game.example", new JSONObject(awaitMessage("OnAccountBindAccountSuccess")).getString("email"));
        assertEquals(0, WindowManager.getInstance().getStackSize());

        // Another player opens it from the user center: their own id, and a back button that works.
        ObterexAccountWrapper.logout();
        ObterexAccountWrapper.createNewExpressAccount();
        String fpid = new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("fpid");
        ObterexAccountWrapper.showUserCenter();
        click(R.id.fp__account_bind_account_button);
        // The resource string contains a "{}" placeholder that is filled with the player's id.
        assertEquals(activity.getString(R.string.fp__account_obterex_id).replace("{}", fpid),
                ((TextView) view(R.id.fp__account_fpid)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.com_obterex_sdk_account_back_button).getVisibility());
        click(R.id.com_obterex_sdk_account_back_button);
        // Back pops only the bind window and leaves the user center open.
        assertEquals(1, WindowManager.getInstance().getStackSize());
        assertTrue(WindowManager.getInstance().isUserCenterInStack());
    }

    @Test
    public void switchAccountLogsOutAndShowsTheLoginWindow() throws Exception {
        loginFromWindow();
        ObterexAccountWrapper.showUserCenter();
        click(R.id.fp__account_switch_account_button);
        // Switching account takes a second confirming click. It logs out and leaves only the main
        // login window open.
        click(R.id.fp__account_confirm_switch_button);
        assertNotNull(awaitMessage("OnAccountLogout"));
        assertFalse(ObterexAccountWrapper.isUserLoggedIn());
        assertEquals(1, WindowManager.getInstance().getStackSize());
        assertTrue(WindowManager.getInstance().isMainLoginInStack());
    }

    @Test
    public void resetPasswordWindowClosesWhenTheMailIsSent() throws Exception {
        ObterexAccountWrapper.registerWithEmail("hal@game.example", "secret1");
        awaitMessage("OnAccountLoginSuccess");
        ObterexAccountWrapper.logout();
        ObterexAccountWrapper.login();
        click(R.id.fp__account_email_login_clickable);
        click(R.id.fp__account_reset_password_clickable);
        // The field is kept so that it can be compared after the activity is replaced.
        View field = view(R.id.fp__account_reset_email_field);
        type(R.id.fp__account_reset_email_field, "hal@game.example");
        click(R.id.fp__account_reset_button);
        await(() -> !WindowManager.getInstance().isResetPasswordInStack());
        assertEquals(activity.getString(R.string.fp__account_reset_complete), ShadowToast.getTextOfLatestToast());

        // The game's activity is made anew: the window opened again is made for it, not reused.
        ObterexSdk.onStart(Robolectric.buildActivity(Activity.class).setup().get());
        click(R.id.fp__account_reset_password_clickable);
        assertNotSame(field, view(R.id.fp__account_reset_email_field));
    }

    @Test
    public void bindingIsForcedOnlyAfterTheConfiguredTime() throws Exception {
        // This game forces binding after 3 days: a session resumed at once is not asked to bind.
        loginFromWindow();
        // relaunchSession marks the stored session as closed and cached, as a new launch would,
        // and opens it again.
        relaunchSession();
        awaitMessage("OnAccountLoginSuccess");
        // No window is pushed, because the configured time before binding is forced has not yet
        // passed.
        assertEquals(0, WindowManager.getInstance().getStackSize());

        // The second game forces binding at once.
        ObterexAccountWrapper.logout();
        // Clears what the SDK holds in memory so that the second game installs with its own
        // config.
        newLaunch();
        install("1002", "second-game-key");
        ObterexAccountWrapper.openSession();
        loginFromWindow();
        relaunchSession();
        // The bind window opens by itself, because this game forces binding at once.
        await(() -> WindowManager.getInstance().getStackSize() == 1);
        bindEmailFromWindow("ida@game.example");
        // The login success for the resumed session arrives only after the forced binding, and it
        // already carries the bound email.
        assertEquals("ida@game.example", new JSONObject(awaitMessage("OnAccountLoginSuccess")).getString("email"));
    }

    @Test
    public void userCenterLogoutHandsOnTheHeldBindResultAndEndsTheSession() throws Exception {
        loginFromWindow();
        // The id is read before logout, to check that the held result names the account that did
        // the binding.
        String fpid = ObterexAccount.getInstance().getSession().getFpid();
        ObterexAccountWrapper.showUserCenter();
        click(R.id.fp__account_bind_account_button);
        bindEmailFromWindow("kim@game.example");
        await(() -> WindowManager.getInstance().getStackSize() == 1);
        click(R.id.fp__account_logout_clickable);
        // The result held for the user center reaches the game first, for the account that bound.
        assertEquals(fpid, new JSONObject(awaitMessage("OnAccountBindAccountSuccess")).getString("fpid"));
        assertNotNull(awaitMessage("OnAccountLogout"));
        assertEquals(0, WindowManager.getInstance().getStackSize());
        assertFalse(ObterexAccountWrapper.isUserLoggedIn());
    }
}
