package com.obterex.sdk.account.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.utils.ContextUtils;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The stack of account windows: only the top one shows. Results of the account calls are routed
 * to the windows that show them.
 */
public class WindowManager {
    /**
     * One stack for the whole process. ArrayDeque is unsynchronized, so every call must come from
     * one thread.
     */
    private static final WindowManager instance = new WindowManager();

    private final Deque<BaseWindow> windowStack = new ArrayDeque<>();

    public static WindowManager getInstance() {
        return instance;
    }

    public int getStackSize() {
        return windowStack.size();
    }

    public void showLogin() {
        // Every window is closed first, so the login window sits alone at the bottom of the stack.
        closeAll();
        showWindow(WindowId.MainLogin);
    }

    public void showBind() {
        showWindow(WindowId.BindAccount);
    }

    public void showUserCenter() {
        showWindow(WindowId.UserCenter);
    }

    public void showSwitchToBoundAccount() {
        showWindow(WindowId.SwitchToBoundAccount);
    }

    public void showAccountMismatch() {
        showWindow(WindowId.AccountMismatch);
    }

    /**
     * Hides the current window and shows the new one above it.
     */
    void showWindow(WindowId windowId) {
        // peek() gives null on an empty stack, so the first window hides nothing.
        BaseWindow top = windowStack.peek();
        if (top != null) {
            top.hide();
        }
        // Made before it is pushed: a window at the bottom of the stack has no back button.
        BaseWindow window = BaseWindow.createWindowById(windowId);
        windowStack.push(window);
        show(window);
    }

    /**
     * Closes the top window, as its back button does, and shows the one below. Closing the user
     * center tells the account module, which then hands on the results it held back.
     */
    public void popWindow() {
        // The stack must not be empty: pop() throws NoSuchElementException.
        BaseWindow window = windowStack.pop();
        window.dismiss();
        if (window.id == WindowId.UserCenter) {
            // The module is told the user center has closed before its queued jobs run.
            ObterexAccount.getInstance().onCloseUserCenter();
            ObterexAccount.getInstance().runJobsInQueue();
        }
        showTop();
    }

    public boolean isMainLoginInStack() {
        return isInStack(WindowId.MainLogin);
    }

    public boolean isUserCenterInStack() {
        return isInStack(WindowId.UserCenter);
    }

    public boolean isChangePasswordInStack() {
        return isInStack(WindowId.ChangePassword);
    }

    public boolean isResetPasswordInStack() {
        return isInStack(WindowId.ResetPassword);
    }

    public void onLoginSuccess() {
        closeAll();
    }

    public void onLoginError(ObterexError error) {
        toast(error);
    }

    /**
     * Back to the user center when the bind started there, else every window closes.
     */
    public void onBindAccountSuccess() {
        if (isUserCenterInStack()) {
            // The loop always stops at the user center, which isUserCenterInStack() has just
            // found; the user center stays on the stack.
            while (windowStack.peek().id != WindowId.UserCenter) {
                windowStack.pop().hide();
            }
            showTop();
        } else {
            closeAll();
        }
    }

    public void onBindAccountError(ObterexError error) {
        toast(error);
    }

    public void onChangePasswordPending(String fpid) {
        // The window is told before it is popped, and the window below it then shows.
        ChangePasswordWindow.onChangePasswordPending(fpid);
        closeTop();
    }

    public void onChangePasswordError(ObterexError error) {
        ChangePasswordWindow.onChangePasswordError(error);
    }

    public void onResetPasswordPending(String fpid) {
        ResetPasswordWindow.onResetPasswordPending(fpid);
        closeTop();
    }

    public void onResetPasswordError(ObterexError error) {
        ResetPasswordWindow.onResetPasswordError(error);
    }

    public void onLogout() {
        closeAll();
    }

    /**
     * The window is hidden while the activity is paused and shown again when it resumes.
     */
    public void onPause() {
        // The window is only hidden and stays on the stack, so onResume() shows the same top
        // window again.
        BaseWindow top = windowStack.peek();
        if (top != null && top.isShowing()) {
            top.hide();
        }
    }

    public void onResume() {
        BaseWindow top = windowStack.peek();
        // A window that is already showing is not shown a second time.
        if (top != null && !top.isShowing()) {
            show(top);
        }
    }

    private boolean isInStack(WindowId windowId) {
        // Checks the whole stack, not only the top window.
        for (BaseWindow window : windowStack) {
            if (window.id == windowId) {
                return true;
            }
        }
        return false;
    }

    private void closeTop() {
        // The stack must not be empty: pop() throws NoSuchElementException.
        windowStack.pop().hide();
        showTop();
    }

    private void closeAll() {
        while (!windowStack.isEmpty()) {
            windowStack.pop().hide();
        }
    }

    private void showTop() {
        BaseWindow top = windowStack.peek();
        if (top != null) {
            show(top);
        }
    }

    private void show(BaseWindow window) {
        Activity activity = ContextUtils.getCurrentActivity();
        // Every window is centred over the current activity's content view, with no offset.
        window.showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    private void toast(ObterexError error) {
        // The message is the localized text for the error's code.
        Toast.makeText(ContextUtils.getCurrentActivity(), error.getLocalizedErrorMsg(), Toast.LENGTH_LONG).show();
    }
}
