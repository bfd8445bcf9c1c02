/*
 * Lets a player bind the current account to an email and password. The layout's email field and
 * two password fields are read on each click. checkInput must accept all three before
 * ObterexAccount.bind is called with the Email type and a map of email and password.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the current account to a new email and password, entered twice.
 */
public class BindAccountWithEmailWindow extends BaseWindow {
    public BindAccountWithEmailWindow() {
        super(inflate(R.layout.fp__account_bind_account_with_email), WindowId.BindAccountWithEmail);
        final EditText emailField = (EditText) view.findViewById(R.id.fp__account_email_field);
        final EditText passwordField = (EditText) view.findViewById(R.id.fp__account_password_field);
        final EditText confirmPasswordField = (EditText) view.findViewById(R.id.fp__account_confirm_password_field);
        Button bindBtn = (Button) view.findViewById(R.id.fp__account_bind_with_email_button);

        // A null transformation drops any text transformation on the button, such as a theme's
        // all-caps, so its label shows as written.
        bindBtn.setTransformationMethod(null);
        // Both password fields start empty each time the window is built.
        passwordField.setText("");
        confirmPasswordField.setText("");

        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput(emailField, passwordField, confirmPasswordField)) {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("email", emailField.getText().toString());
                    // Only the first password is sent; the confirmation field serves only in
                    // checkInput.
                    parameters.put("password", passwordField.getText().toString());
                    ObterexAccount.getInstance().bind(ObterexAccountType.Email, parameters);
                }
            }
        });
    }
}
