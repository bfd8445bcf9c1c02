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
 * Warns that switching logs the current account out; confirming logs out and shows the login
 * window.
 */
public class SwitchAccountWindow extends BaseWindow {
    private static final View view;

    static {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_switch_account, null);
    }

    public SwitchAccountWindow() {
        super(view, WindowId.SwitchAccount);
        Button confirmBtn = (Button) view.findViewById(R.id.fp__account_confirm_switch_button);
        Button cancelBtn = (Button) view.findViewById(R.id.fp__account_cancel_button);

        confirmBtn.setTransformationMethod(null);
        cancelBtn.setTransformationMethod(null);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
