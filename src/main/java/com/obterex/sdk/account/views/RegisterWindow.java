/*
 * Signs a player up with a new email and password. checkInput checks the email, the password and
 * its confirmation, and only then is ObterexAccount.register called.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;

/**
 * Signs up with a new email and password, entered twice.
 */
public class RegisterWindow extends BaseWindow {
    public RegisterWindow() {
        super(inflate(R.layout.fp__account_register), WindowId.Register);
        final EditText emailField = (EditText) view.findViewById(R.id.fp__account_email_field);
        final EditText passwordField = (EditText) view.findViewById(R.id.fp__account_password_field);
        final EditText confirmPasswordField = (EditText) view.findViewById(R.id.fp__account_confirm_password_field);
        Button registerBtn = (Button) view.findViewById(R.id.fp__account_register_button);

        registerBtn.setTransformationMethod(null);
        passwordField.setText("");
        confirmPasswordField.setText("");

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput(emailField, passwordField, confirmPasswordField)) {
                    // register takes the two strings directly, unlike login and bind, which take a
                    // parameter map; the confirmation is not sent.
                    ObterexAccount.getInstance().register(emailField.getText().toString(), passwordField.getText().toString());
                }
            }
        });
    }
}
