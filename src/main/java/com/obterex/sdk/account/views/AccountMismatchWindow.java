/*
 * Builds the account-mismatch popup from its layout under WindowId.AccountMismatch and gives each
 * of its two buttons a click handler that calls the matching method on the ObterexAccount
 * singleton.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.R;

/**
 * Popup asking the player to continue with the current account or cancel; both choices are handed
 * to ObterexAccount and the window takes no further action itself.
 */
public class AccountMismatchWindow extends BaseWindow {
    public AccountMismatchWindow() {
        super(inflate(R.layout.fp__account_account_mismatch), WindowId.AccountMismatch);

        Button useCurrentAccountBtn = (Button) view.findViewById(R.id.fp__account_bound_use_current_account_button);
        Button switchAccountBtn = (Button) view.findViewById(R.id.fp__account_bound_switch_account_button);

        // Clearing the transformation method drops any caps transform the button theme applies, so
        // labels show as written in the resources.
        useCurrentAccountBtn.setTransformationMethod(null);
        switchAccountBtn.setTransformationMethod(null);

        ObterexSession session = ObterexAccount.getInstance().getSession();
        session.getSnsPlatform();

        // The window is not dismissed here; any closing is left to ObterexAccount.
        useCurrentAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().onAccountMismatchContinue();
            }
        });

        // The switch button reports a cancel, not a switch, to ObterexAccount.
        switchAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().onAccountMismatchCancel();
            }
        });
    }
}
