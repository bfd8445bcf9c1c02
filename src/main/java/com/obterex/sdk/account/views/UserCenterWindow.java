/*
 * Shows the player's account and the actions on it. The constructor sets, once, which optional
 * buttons the config and the helpshift module allow, and wires each button. Most buttons push
 * another account window above this one through WindowManager.showWindow, while fan page, support
 * and logout act at once. reload fills the parts that follow the session and is called last in the
 * constructor. When the account WindowManager pops this window it tells ObterexAccount, which then
 * runs its queued jobs.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

/**
 * The player's account: its Obterex ID and bound account, and the choices the config enables
 * (bind, switch account, change password, fan page, support, logout). The player may close it.
 */
public class UserCenterWindow extends BaseWindow {
    /**
     * These four views are the ones reload changes; the other views are set only in the
     * constructor.
     */
    private TextView fpidText;
    private TextView boundInfoText;
    private Button bindBtn;
    private Button changePasswordBtn;

    public UserCenterWindow() {
        super(inflate(R.layout.fp__account_user_center), WindowId.UserCenter);
        // The account is captured once for the fan page and logout listeners.
        final ObterexAccount account = ObterexAccount.getInstance();
        fpidText = (TextView) view.findViewById(R.id.fp__account_fpid);
        boundInfoText = (TextView) view.findViewById(R.id.fp__account_bound_info);
        bindBtn = (Button) view.findViewById(R.id.fp__account_bind_account_button);
        changePasswordBtn = (Button) view.findViewById(R.id.fp__account_change_password_button);
        Button switchAccountBtn = (Button) view.findViewById(R.id.fp__account_switch_account_button);
        Button fanpageBtn = (Button) view.findViewById(R.id.fp__account_fanpage_button);
        Button supportBtn = (Button) view.findViewById(R.id.fp__account_support_button);
        TextView logoutClickable = (TextView) view.findViewById(R.id.fp__account_logout_clickable);
        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.fp__account_close_button);

        // These four visibilities are decided only here, so a config change shows only in a newly
        // built window.
        switchAccountBtn.setVisibility(account.isEnableSwitchAccountInUserCenter() ? View.VISIBLE : View.GONE);
        fanpageBtn.setVisibility(account.isEnableFanpage() ? View.VISIBLE : View.GONE);
        // Support depends on whether the helpshift module is enabled, not on an account setting.
        supportBtn.setVisibility(ObterexSdk.isModuleEnabled("helpshift") ? View.VISIBLE : View.GONE);
        logoutClickable.setVisibility(account.isEnableLogoutInUserCenter() ? View.VISIBLE : View.GONE);

        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a bind succeeds, the account WindowManager pops back down to this window
                // while it is still in the stack.
                WindowManager.getInstance().showWindow(WindowId.BindAccount);
            }
        });

        switchAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.ChangePassword);
            }
        });

        fanpageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fan page opens from the current activity with the URL the account config
                // gives.
                ContextUtils.getCurrentActivity().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(account.getFanpageUrl())));
            }
        });

        supportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same API call the game can make; null means no parameters.
                ObterexSdk.callApi("helpshift.showConversation", null);
            }
        });

        logoutClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account.logout();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // reload runs after every field above is assigned, since it writes to them.
        reload();
    }

    /**
     * Shows the session as it is now: it changes when an account is bound from here.
     */
    @Override
    public void reload() {
        ObterexAccount account = ObterexAccount.getInstance();
        ObterexSession session = account.getSession();
        Activity activity = ContextUtils.getCurrentActivity();
        // The placeholder {} is replaced by the ID, so "ID: {}" with fpid 123 shows "ID: 123".
        // getFpid must not return null here, since String.replace throws on a null replacement.
        fpidText.setText(activity.getString(R.string.fp__account_usercenter_your_fpid).replace("{}", session.getFpid()));

        // A social name wins over an email; when neither is set, the bound line is hidden.
        String boundTo = session.getSnsName() != null ? session.getSnsName() : session.getEmail();
        if (boundTo == null) {
            boundInfoText.setVisibility(View.GONE);
        } else {
            boundInfoText.setVisibility(View.VISIBLE);
            boundInfoText.setText(activity.getString(R.string.fp__account_usercenter_bound_info).replace("{}", boundTo));
        }
        bindBtn.setVisibility(account.isEnableBindAccountInUserCenter() ? View.VISIBLE : View.GONE);
        // Only an account with an email has a password to change.
        changePasswordBtn.setVisibility(account.isEnableChangePassword() && session.getEmail() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }
}
