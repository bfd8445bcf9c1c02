/*
 * Builds the first login screen. The express, Facebook and GooglePlus buttons each call
 * ObterexAccount.login with their type, and two links open the Register and EmailLogin windows
 * through WindowManager. Each new instance fetches the available account types under a progress
 * dialog and, on success, sets the social buttons and their heading from that set. Nothing is
 * cached, so every window built fetches again; the express button is untouched by the fetch and
 * keeps its layout visibility.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Set;

public class MainLoginWindow extends BaseWindow {
    /**
     * Kept as fields because setButtonsVisibility runs later, from the fetch callback, after the
     * constructor has returned.
     */
    private Button expressLoginBtn;
    private Button fbLargeLoginBtn;
    private Button gpLargeLoginBtn;
    private ImageButton fbSmallLoginBtn;
    private ImageButton gpSmallLoginBtn;

    public MainLoginWindow() {
        super(inflate(R.layout.fp__account_main_login), WindowId.MainLogin);
        TextView registerClickable = (TextView) view.findViewById(R.id.fp__account_register_clickable);
        TextView emailLoginClickable = (TextView) view.findViewById(R.id.fp__account_email_login_clickable);
        expressLoginBtn = (Button) view.findViewById(R.id.fp__account_express_login_button);
        fbLargeLoginBtn = (Button) view.findViewById(R.id.fp__account_fb_large_login_button);
        gpLargeLoginBtn = (Button) view.findViewById(R.id.fp__account_gp_large_login_button);
        fbSmallLoginBtn = (ImageButton) view.findViewById(R.id.fp__account_fb_small_login_button);
        gpSmallLoginBtn = (ImageButton) view.findViewById(R.id.fp__account_gp_small_login_button);
        // Clearing the transformation shows the labels in their resource case rather than any
        // theme caps.
        expressLoginBtn.setTransformationMethod(null);
        fbLargeLoginBtn.setTransformationMethod(null);
        gpLargeLoginBtn.setTransformationMethod(null);

        expressLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().login(ObterexAccountType.Express);
            }
        });

        fbLargeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
            }
        });

        gpLargeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().login(ObterexAccountType.GooglePlus);
            }
        });

        // The small icons log in with the same types as the large buttons; only one set is shown
        // at a time.
        fbSmallLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
            }
        });

        gpSmallLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().login(ObterexAccountType.GooglePlus);
            }
        });

        registerClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.Register);
            }
        });

        emailLoginClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.EmailLogin);
            }
        });

        // The dialog opens on the current activity before the request, and each callback closes it
        // if it is still showing.
        Activity activity = ContextUtils.getCurrentActivity();
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.show();

        ObterexAccount.getInstance().getAvailableAccountTypes(new ObterexAccount.OnGetAccountTypesListener() {
            @Override
            public void onSuccess(Set<ObterexAccountType> accountTypes) {
                setButtonsVisibility(accountTypes);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(ObterexError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * The heading is looked up on each call and shown only when both social types are offered;
     * with one type, the single large button stands alone.
     */
    private void setButtonsVisibility(Set<ObterexAccountType> accountTypes) {
        TextView playWithSocial = (TextView) view.findViewById(R.id.fp__account_social_play_with);
        int fbEnabled = (accountTypes.contains(ObterexAccountType.Facebook)) ? 1 : 0;
        int gpEnabled = (accountTypes.contains(ObterexAccountType.GooglePlus)) ? 1 : 0;

        // For example, {GooglePlus} sums to 1, so the heading and small icons are hidden and the
        // large GooglePlus button is shown. {Facebook, GooglePlus} sums to 2, so the heading and
        // both icons are shown and the large buttons hidden. An empty set hides all five views.
        if (fbEnabled + gpEnabled == 0) {
            playWithSocial.setVisibility(View.GONE);
            fbLargeLoginBtn.setVisibility(View.GONE);
            gpLargeLoginBtn.setVisibility(View.GONE);
            fbSmallLoginBtn.setVisibility(View.GONE);
            gpSmallLoginBtn.setVisibility(View.GONE);
        } else if (fbEnabled + gpEnabled == 1) {
            playWithSocial.setVisibility(View.GONE);
            fbSmallLoginBtn.setVisibility(View.GONE);
            gpSmallLoginBtn.setVisibility(View.GONE);
            if (fbEnabled == 1) {
                fbLargeLoginBtn.setVisibility(View.VISIBLE);
            } else if (gpEnabled == 1) {
                gpLargeLoginBtn.setVisibility(View.VISIBLE);
            }
        } else {
            playWithSocial.setVisibility(View.VISIBLE);
            fbLargeLoginBtn.setVisibility(View.GONE);
            gpLargeLoginBtn.setVisibility(View.GONE);
            if (fbEnabled == 1) {
                fbSmallLoginBtn.setVisibility(View.VISIBLE);
            }
            if (gpEnabled == 1) {
                gpSmallLoginBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
