package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;

/**
 * Shown when the cached session's social account is no longer signed in: play with the bound
 * social account again, or go on as an express player.
 */
public class SwitchToBoundAccountWindow extends BaseWindow {
    public SwitchToBoundAccountWindow() {
        super(inflate(R.layout.fp__account_switch_to_bound_account), WindowId.SwitchToBoundAccount);
        Button playWithBoundBtn = (Button) view.findViewById(R.id.fp__account_bound_play_with_bound_account_button);
        Button quickPlayBtn = (Button) view.findViewById(R.id.fp__account_bound_quick_play_anyway_button);

        playWithBoundBtn.setTransformationMethod(null);
        quickPlayBtn.setTransformationMethod(null);

        playWithBoundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs in again with the social account bound to the cached session.
                ObterexAccount.getInstance().socialReLogin();
            }
        });

        quickPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declines the social sign-in and goes on as an express player.
                ObterexAccount.getInstance().onSwitchToSocialLoginCancel();
            }
        });
    }
}
