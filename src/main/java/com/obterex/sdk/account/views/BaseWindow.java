/*
 * Base popup for the account screens. The constructor sizes the popup to its view, keeps touches
 * inside the content and wires an optional back button. createWindowById maps each WindowId to a
 * new subclass instance. Closing goes through WindowManager's window stack: a dismiss() with no
 * pending operation becomes back(), which pops only when more than one window is stacked or the
 * subclass allows closing. back() and hide() record an operation first, so the dismiss() that
 * follows really closes the popup and resets the flag.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

public abstract class BaseWindow extends PopupWindow {
    /**
     * Controls the next dismiss(): None turns it into back(), while Back and Hide let it close the
     * popup.
     */
    private enum Operation {
        None,
        Back,
        Hide
    }

    protected static final int MIN_PASSWORD_LEN = 6;

    private Operation operation;
    protected final View view;

    protected WindowId id;

    public BaseWindow(View view, WindowId id) {
        super(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.view = view;
        this.id = id;
        operation = Operation.None;
        setBackgroundDrawable(null);
        setTouchable(true);
        // Focusable so that text fields in subclasses can take keyboard input.
        setFocusable(true);
        setOutsideTouchable(false);

        // Returning true consumes the event, so touches outside the content's hit rect are
        // swallowed; e.g. with a hit rect of (0,0)-(600,400), a tap at (650,100) is consumed and
        // one at (300,200) reaches the buttons.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect r = new Rect();
                BaseWindow.this.view.getHitRect(r);
                return !r.contains((int) event.getX(), (int) event.getY());
            }
        });

        ImageButton backBtn = (ImageButton) view.findViewById(R.id.com_obterex_sdk_account_back_button);
        if (backBtn != null) {
            // The stack size is read once, while the window is being built; with an empty stack
            // the button is made invisible, still holding its place in the layout, and gets no
            // listener.
            if (WindowManager.getInstance().getStackSize() < 1) {
                backBtn.setVisibility(View.INVISIBLE);
            } else {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back();
                    }
                });
            }
        }
    }

    /**
     * Each window inflates its layout anew from the current activity, the one it shows in.
     */
    protected static View inflate(int layoutId) {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutId, null);
    }

    /**
     * Called after every showAtLocation; subclasses override it to refresh what they show.
     */
    public void reload() {

    }

    /**
     * Returns a new window on each call, or null for a WindowId without a case here; a null id
     * makes the enum switch throw NullPointerException.
     */
    public static BaseWindow createWindowById(WindowId windowId) {
        BaseWindow window = null;
        switch (windowId) {
            case MainLogin:
                window = new MainLoginWindow();
                break;
            case EmailLogin:
                window = new EmailLoginWindow();
                break;
            case Register:
                window = new RegisterWindow();
                break;
            case BindAccount:
                window = new BindAccountWindow();
                break;
            case BindAccountWithEmail:
                window = new BindAccountWithEmailWindow();
                break;
            case ResetPassword:
                window = new ResetPasswordWindow();
                break;
            case ChangePassword:
                window = new ChangePasswordWindow();
                break;
            case SwitchAccount:
                window = new SwitchAccountWindow();
                break;
            case UserCenter:
                window = new UserCenterWindow();
                break;
            case SwitchToBoundAccount:
                window = new SwitchToBoundAccountWindow();
                break;
            case AccountMismatch:
                window = new AccountMismatchWindow();
                break;
        }

        return window;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        this.reload();
    }

    public void dismiss() {
        // With no operation recorded, the request is treated as back(), so if back() refuses, the
        // popup stays open.
        if (!operation.equals(Operation.None)) {
            super.dismiss();
            setOperation(Operation.None);
        } else {
            back();
        }
    }

    protected void back() {
        // With one window stacked and canBeClosedByUser() returning false, nothing happens, so the
        // last window cannot be closed this way.
        if (WindowManager.getInstance().getStackSize() > 1 || canBeClosedByUser()) {
            setOperation(Operation.Back);
            WindowManager.getInstance().popWindow();
        }
    }

    /**
     * Sets Hide before calling dismiss(), so the popup closes without going through back() and the
     * window stack.
     */
    protected void hide() {
        setOperation(Operation.Hide);
        dismiss();
    }

    protected boolean canBeClosedByUser() {
        return false;
    }

    private synchronized void setOperation(Operation operation) {
        this.operation = operation;
    }

    /**
     * False, after an alert, when the email is not valid, the password is shorter than
     * MIN_PASSWORD_LEN characters, or the confirmation (when there is one) differs from it.
     */
    protected static boolean checkInput(EditText emailField, EditText passwordField, EditText confirmField) {
        // Checks run in order and only the first failure is alerted; e.g. a valid email with the
        // 5-character password abc12 alerts on the password and never compares the confirmation.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            alert(R.string.fp__account_error_invalid_email, emailField);
        } else if (password.length() < MIN_PASSWORD_LEN) {
            alert(R.string.fp__account_error_min_password_len, passwordField);
        } else if (confirmField != null && !confirmField.getText().toString().equals(password)) {
            alert(R.string.fp__account_error_password_not_match, confirmField);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Built on the current activity; pressing OK closes the dialog and moves focus to the field
     * that failed.
     */
    private static void alert(int messageId, final View focusOnClose) {
        new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                .setTitle(R.string.fp__account_error_occurred)
                .setMessage(messageId)
                .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        focusOnClose.requestFocus();
                    }
                }).show();
    }
}
