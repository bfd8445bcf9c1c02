/*
 * Shows the bind screen for the signed-in session: the player's fpid, buttons that pass Facebook
 * or GooglePlus to ObterexAccount.bind, and links that open the SwitchAccount or
 * BindAccountWithEmail window through WindowManager. reload() runs from the constructor and after
 * each show. It rewrites the fpid text, hides the switch-account button while the user center is
 * stacked, and lays out the bind buttons from the available account types. Those types are fetched
 * under a progress dialog and cached in a field, so later reloads lay out the buttons without a
 * request.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class BindAccountWindow extends BaseWindow {
    private ImageButton switchAccountButton;
    /**
     * Large buttons are shown when one social type is offered, small icon buttons when both are.
     */
    private Button fbBindLargeBtn;
    private Button gpBindLargeBtn;
    private ImageButton fbBindSmallBtn;
    private ImageButton gpBindSmallBtn;
    private TextView fpidText;
    private TextView bindEmailClickable;
    /**
     * Null until a fetch succeeds; a failed fetch leaves it null, so the next reload asks again.
     */
    private Set<ObterexAccountType> availableAccountTypes;

    public BindAccountWindow() {
        super(inflate(R.layout.fp__account_bind_account), WindowId.BindAccount);
        switchAccountButton = (ImageButton) view.findViewById(R.id.fp__account_switch_account_button);
        fbBindLargeBtn = (Button) view.findViewById(R.id.fp__account_bind_fb_large_button);
        gpBindLargeBtn = (Button) view.findViewById(R.id.fp__account_bind_gp_large_button);
        fbBindSmallBtn = (ImageButton) view.findViewById(R.id.fp__account_bind_fb_small_button);
        gpBindSmallBtn = (ImageButton) view.findViewById(R.id.fp__account_bind_gp_small_button);
        fpidText = (TextView) view.findViewById(R.id.fp__account_fpid);
        bindEmailClickable = (TextView) view.findViewById(R.id.fp__account_bind_email_clickable);

        // Clearing the transformation keeps the labels' case as written instead of any theme caps.
        fbBindLargeBtn.setTransformationMethod(null);
        gpBindLargeBtn.setTransformationMethod(null);

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        fbBindLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.Facebook);
            }
        });

        gpBindLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.GooglePlus);
            }
        });

        // The small icons make the same bind calls as the large buttons; setButtonsVisibility
        // decides which set is shown.
        fbBindSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.Facebook);
            }
        });

        gpBindSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.GooglePlus);
            }
        });

        bindEmailClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.BindAccountWithEmail);
            }
        });

        // Running reload() here fills the text and buttons before the first show; showAtLocation
        // runs it again.
        reload();
    }

    @Override
    public void reload() {
        // The text is built anew each time, so it shows the current session's fpid.
        fpidText.setText(ContextUtils.getCurrentActivity().getString(R.string.fp__account_obterex_id).replace("{}", ObterexAccount.getInstance().getSession().getFpid()));

        // The switch-account button is hidden while WindowManager reports the user center in the
        // stack.
        if (WindowManager.getInstance().isUserCenterInStack()) {
            switchAccountButton.setVisibility(View.GONE);
        } else {
            switchAccountButton.setVisibility(View.VISIBLE);
        }

        if (availableAccountTypes != null) {
            setButtonsVisibility();
        } else {
            // The progress dialog covers the fetch and both callbacks close it; on failure an
            // alert says no account types are available and the bind buttons keep their current
            // visibility.
            final Activity activity = ContextUtils.getCurrentActivity();
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("Please wait...");
            dialog.show();

            ObterexAccount.getInstance().getAvailableAccountTypes(new ObterexAccount.OnGetAccountTypesListener() {
                @Override
                public void onSuccess(Set<ObterexAccountType> accountTypes) {
                    // Cached before the layout step, since setButtonsVisibility reads the field
                    // rather than a parameter.
                    availableAccountTypes = accountTypes;
                    setButtonsVisibility();

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_no_available_account_types)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });
        }
    }

    /**
     * Counts the offered social types: {Facebook} gives 1 and shows only the large Facebook
     * button, {Facebook, GooglePlus} gives 2 and shows both small icons, and an empty set hides
     * all four buttons.
     */
    private void setButtonsVisibility() {
        ObterexAccountType accountType = ObterexAccount.getInstance().getSession().getAccountType();
        int fbEnabled = (availableAccountTypes.contains(ObterexAccountType.Facebook)) ? 1 : 0;
        int gpEnabled = (availableAccountTypes.contains(ObterexAccountType.GooglePlus)) ? 1 : 0;

        // A session that is already an email account gets no link to bind an email.
        if (accountType.equals(ObterexAccountType.Email)) {
            bindEmailClickable.setVisibility(View.GONE);
        } else {
            bindEmailClickable.setVisibility(View.VISIBLE);
        }

        if (fbEnabled + gpEnabled == 0) {
            fbBindLargeBtn.setVisibility(View.GONE);
            gpBindLargeBtn.setVisibility(View.GONE);
            fbBindSmallBtn.setVisibility(View.GONE);
            gpBindSmallBtn.setVisibility(View.GONE);
        } else if (fbEnabled + gpEnabled == 1) {
            fbBindSmallBtn.setVisibility(View.GONE);
            gpBindSmallBtn.setVisibility(View.GONE);

            if (availableAccountTypes.contains(ObterexAccountType.Facebook)) {
                fbBindLargeBtn.setVisibility(View.VISIBLE);
            } else if (availableAccountTypes.contains(ObterexAccountType.GooglePlus)) {
                gpBindLargeBtn.setVisibility(View.VISIBLE);
            }
        } else {
            fbBindLargeBtn.setVisibility(View.GONE);
            gpBindLargeBtn.setVisibility(View.GONE);

            if (availableAccountTypes.contains(ObterexAccountType.Facebook)) {
                fbBindSmallBtn.setVisibility(View.VISIBLE);
            }

            if (availableAccountTypes.contains(ObterexAccountType.GooglePlus)) {
                gpBindSmallBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
