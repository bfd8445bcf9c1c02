package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

/**
 * Shown when the cached session's social account is no longer signed in: play with the bound
 * social account again, or go on as an express player.
 */
public class SwitchToBoundAccountWindow extends BaseWindow {
    private static final View view;

    static {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_switch_to_bound_account, null);
    }

    public SwitchToBoundAccountWindow() {
        super(view, WindowId.SwitchToBoundAccount);
        Button playWithBoundBtn = (Button) view.findViewById(R.id.fp__account_bound_play_with_bound_account_button);
        Button quickPlayBtn = (Button) view.findViewById(R.id.fp__account_bound_quick_play_anyway_button);

        playWithBoundBtn.setTransformationMethod(null);
        quickPlayBtn.setTransformationMethod(null);

        playWithBoundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().socialReLogin();
            }
        });

        quickPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().onSwitchToSocialLoginCancel();
            }
        });
    }
}
