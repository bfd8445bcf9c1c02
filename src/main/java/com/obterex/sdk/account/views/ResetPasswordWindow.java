/*
 * Asks for an email address and, when it matches the email pattern, passes it to
 * ObterexAccount.resetPassword; otherwise an alert asks again. The two static methods report the
 * outcome as long toasts on the current activity.
 */
package com.obterex.sdk.account.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

public class ResetPasswordWindow extends BaseWindow {
    public ResetPasswordWindow() {
        super(inflate(R.layout.fp__account_reset_password), WindowId.ResetPassword);
        Button resetBtn = (Button) view.findViewById(R.id.fp__account_reset_button);
        final EditText emailField = (EditText) view.findViewById(R.id.fp__account_reset_email_field);

        // Clearing the transformation keeps the button label in its resource case.
        resetBtn.setTransformationMethod(null);

        // The field starts focused for typing.
        emailField.requestFocus();

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();

                // An empty or malformed entry such as player@ fails Patterns.EMAIL_ADDRESS; OK on
                // the alert puts focus back in the email field and nothing is sent.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_error_invalid_email)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    emailField.requestFocus();
                                }
                            }).show();
                } else {
                    ObterexAccount.getInstance().resetPassword(email);
                }
            }
        });
    }

    /**
     * Shows the reset-complete message as a long toast on whatever activity is current.
     */
    public static void onResetPasswordPending(String fpid) {
        Toast.makeText(ContextUtils.getCurrentActivity(), R.string.fp__account_reset_complete, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the error's localized message as a long toast.
     */
    public static void onResetPasswordError(ObterexError error) {
        Toast.makeText(ContextUtils.getCurrentActivity(), error.getLocalizedErrorMsg(), Toast.LENGTH_LONG).show();
    }
}
