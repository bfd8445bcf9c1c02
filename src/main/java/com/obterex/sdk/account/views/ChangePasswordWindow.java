/*
 * Lets the signed-in player change the password. The button checks the three fields locally and
 * only then passes the old and new passwords to ObterexAccount.changePassword; a failed local
 * check shows an alert and puts focus back in the form. The two static methods report the outcome
 * as long toasts on the current activity, the error one with the error's localized message, and
 * they need no window instance.
 */
package com.obterex.sdk.account.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

public class ChangePasswordWindow extends BaseWindow {
    public ChangePasswordWindow() {
        super(inflate(R.layout.fp__account_change_password), WindowId.ChangePassword);
        final EditText oldPasswordField = (EditText) view.findViewById(R.id.fp__account_old_password_field);
        final EditText newPasswordField = (EditText) view.findViewById(R.id.fp__account_new_password_field);
        final EditText confirmPasswordField = (EditText) view.findViewById(R.id.fp__account_re_enter_new_password_field);
        Button changePasswordBtn = (Button) view.findViewById(R.id.fp__account_change_password_button);
        // The old password is masked like the two new ones.
        oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                // Every field, the old password included, needs at least MIN_PASSWORD_LEN
                // characters, and an empty field fails the same way since its length is 0; e.g. a
                // 5-character old password triggers the length alert even if the new ones match.
                if (oldPassword.isEmpty()
                        || newPassword.isEmpty()
                        || confirmPassword.isEmpty()
                        || oldPassword.length() < MIN_PASSWORD_LEN
                        || newPassword.length() < MIN_PASSWORD_LEN
                        || confirmPassword.length() < MIN_PASSWORD_LEN) {
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_error_min_password_len)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Focus is requested twice and the later request wins, leaving
                                    // the cursor in the confirmation field.
                                    dialog.dismiss();
                                    newPasswordField.requestFocus();
                                    confirmPasswordField.requestFocus();
                                }
                            }).show();
                } else if (confirmPassword.isEmpty() || !confirmPassword.equals(newPassword)) {
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_error_password_not_match)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    confirmPasswordField.requestFocus();
                                }
                            }).show();
                } else {
                    // Only the old and new passwords are sent; the confirmation stays local.
                    ObterexAccount.getInstance().changePassword(oldPassword, newPassword);
                }
            }
        });
    }

    /**
     * Shows the changed message as a long toast on whatever activity is current.
     */
    public static void onChangePasswordPending(String fpid) {
        Toast.makeText(ContextUtils.getCurrentActivity(), R.string.fp__account_change_password_changed, Toast.LENGTH_LONG).show();
    }

    public static void onChangePasswordError(ObterexError error) {
        Toast.makeText(ContextUtils.getCurrentActivity(), error.getLocalizedErrorMsg(), Toast.LENGTH_LONG).show();
    }
}
