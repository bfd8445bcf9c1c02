package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

/**
 * Popup asking the player to continue with the current account or cancel; both choices are handed
 * to ObterexAccount and the window takes no further action itself.
 */
public class AccountMismatchWindow extends BaseWindow {
    private static final View view;

    static {
        // The layout is inflated once per class load from whichever activity is current then, so
        // every instance shares this one view and its state.
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_account_mismatch, null);
    }

    public AccountMismatchWindow() {
        // Registers under WindowId.SwitchToBoundAccount, not AccountMismatch, although
        // createWindowById builds this class for AccountMismatch.
        super(view, WindowId.SwitchToBoundAccount);

        Button useCurrentAccountBtn = (Button) view.findViewById(R.id.fp__account_bound_use_current_account_button);
        Button switchAccountBtn = (Button) view.findViewById(R.id.fp__account_bound_switch_account_button);

        // A null transformation method shows the button label as written in the layout instead of
        // the theme's all-caps style.
        useCurrentAccountBtn.setTransformationMethod(null);
        switchAccountBtn.setTransformationMethod(null);

        ObterexSession session = ObterexAccount.getInstance().getSession();
        // The returned platform is discarded; only the session lookup runs.
        session.getSnsPlatform();

        useCurrentAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().onAccountMismatchContinue();
            }
        });

        switchAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().onAccountMismatchCancel();
            }
        });
    }
}
