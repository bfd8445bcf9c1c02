/*
 * Signs a player in with email and password. A click passes the two fields to checkInput, then
 * hands them to ObterexAccount.login as an Email-type map. The reset-password link opens its
 * window through the account WindowManager.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with email and password; the reset-password link opens that window.
 */
public class EmailLoginWindow extends BaseWindow {
    public EmailLoginWindow() {
        super(inflate(R.layout.fp__account_email_login), WindowId.EmailLogin);
        final EditText emailField = (EditText) view.findViewById(R.id.fp__account_email_field);
        final EditText passwordField = (EditText) view.findViewById(R.id.fp__account_password_field);
        Button loginBtn = (Button) view.findViewById(R.id.fp__account_email_login_button);
        TextView resetPasswordClickable = (TextView) view.findViewById(R.id.fp__account_reset_password_clickable);

        loginBtn.setTransformationMethod(null);
        // Only the password is cleared when the window is built.
        passwordField.setText("");

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no confirmation field on this window, so null is passed for it.
                if (checkInput(emailField, passwordField, null)) {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("email", emailField.getText().toString());
                    parameters.put("password", passwordField.getText().toString());
                    // The map uses the same "email" and "password" keys as the bind window.
                    ObterexAccount.getInstance().login(ObterexAccountType.Email, parameters);
                }
            }
        });

        resetPasswordClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showWindow hides this window and pushes the reset window above it, so going back
                // returns here.
                WindowManager.getInstance().showWindow(WindowId.ResetPassword);
            }
        });
    }
}
