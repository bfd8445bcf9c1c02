/*
 * Confirms an account switch. Confirming logs the current account out and then starts a new login,
 * while cancelling goes back to the window below.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;

/**
 * Warns that switching logs the current account out; confirming logs out and shows the login
 * window.
 */
public class SwitchAccountWindow extends BaseWindow {
    public SwitchAccountWindow() {
        super(inflate(R.layout.fp__account_switch_account), WindowId.SwitchAccount);
        Button confirmBtn = (Button) view.findViewById(R.id.fp__account_confirm_switch_button);
        Button cancelBtn = (Button) view.findViewById(R.id.fp__account_cancel_button);

        confirmBtn.setTransformationMethod(null);
        cancelBtn.setTransformationMethod(null);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout comes first, so the login that follows starts without the old session.
                ObterexAccount.getInstance().logout();
                ObterexAccount.getInstance().login();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
}
