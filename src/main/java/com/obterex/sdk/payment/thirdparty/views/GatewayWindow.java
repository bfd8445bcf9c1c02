/*
 * Popup that lets the user pick a payment gateway and, when that gateway offers them, a package,
 * before the flow moves on to the web page window. The constructor inflates a themed layout, wires
 * click handlers, shows the gateway grid and fetches gateways asynchronously. The content stays
 * invisible until the gateways arrive, and the popup is dismissed if the fetch fails. Each choice
 * is written to the shared OrderContext singleton, which the web page window later reads. The
 * gateway and package grids share one area, and showGatewayList and showPackageList swap them
 * along with the close and back buttons.
 */
package com.obterex.sdk.payment.thirdparty.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.payment.thirdparty.util.Gateway;
import com.obterex.sdk.payment.thirdparty.util.GatewayListAdapter;
import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.payment.thirdparty.util.PLog;
import com.obterex.sdk.payment.thirdparty.util.Package;
import com.obterex.sdk.payment.thirdparty.util.PackageListAdapter;
import com.obterex.sdk.payment.thirdparty.util.ThemeContext;
import com.obterex.sdk.payment.thirdparty.views.helper.GatewayAsyncLoader;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GatewayWindow extends BaseWindow {
    private View view;

    private LinearLayout closeBtnLayout;
    private LinearLayout backBtnLayout;
    private LinearLayout sandboxNoticeLayout;

    private TextView sandboxNoticeTextview;
    private ImageButton closeBtn;
    private ImageButton backBtn;

    private GridView gatewayList;
    private GridView packageList;

    public GatewayWindow() {
        // The popup wraps its content in both directions.
        super(WindowId.Gateway, LayoutParams.WRAP_CONTENT, R.style.AnimationGeneralWindow);
        view = createThemeView();
        this.setContentView(view);
        closeBtnLayout = (LinearLayout) view.findViewById(R.id.fp__payment_close_layout);
        backBtnLayout = (LinearLayout) view.findViewById(R.id.fp__payment_back_layout);
        sandboxNoticeLayout = (LinearLayout) view.findViewById(R.id.fp__payment_env_notice);
        sandboxNoticeTextview = (TextView) view.findViewById(R.id.fp__payment_env_textview);
        closeBtn = (ImageButton) view.findViewById(R.id.fp__payment_close_button);
        backBtn = (ImageButton) view.findViewById(R.id.fp__payment_back_button);
        gatewayList = (GridView) view.findViewById(R.id.fp__payment_gateways_listview);
        packageList = (GridView) view.findViewById(R.id.fp__payment_packages_listview);

        // The fields above must be set first, because initializeEvents, the list switch and the
        // load callback all use them.
        initializeEvents();
        showGatewayList();
        loadGatewaysFromServer();
    }

    private View createThemeView() {
        //Populate main view
        LayoutInflater inflater = (LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent; setContentView attaches it to the popup afterwards.
        View _view = inflater.inflate(R.layout.fp__payment_thirdparty_main, null);

        LinearLayout mainFrame = (LinearLayout) _view.findViewById(R.id.fp__payment_thirdparty_main_frame);
        // The background, close and back images come from the ThemeContext singleton rather than
        // the layout, so the same layout can take each theme.
        mainFrame.setBackgroundResource(ThemeContext.getInstance().getPaymentWindowBackgroundResource());

        ImageButton closeBtn = (ImageButton) _view.findViewById(R.id.fp__payment_close_button);
        closeBtn.setImageResource(ThemeContext.getInstance().getPaymentWindowCloseBtnResource());
        ImageButton backBtn = (ImageButton) _view.findViewById(R.id.fp__payment_back_button);
        backBtn.setImageResource(ThemeContext.getInstance().getPaymentWindowBackBtnResource());

        return _view;
    }

    private void loadGatewayData(JSONArray gatewaysJson) {
        ArrayList<Gateway> gateways = new ArrayList<>();
        // A malformed entry is logged and skipped, so an array of five with one bad entry shows
        // four gateways; an empty array leaves an empty grid.
        for (int i = 0; i < gatewaysJson.length(); i++) {
            try {
                gateways.add(Gateway.fromJson(gatewaysJson.getJSONObject(i)));
            } catch (JSONException e) {
                // The whole array is logged, not just the failing entry.
                PLog.e("Failed to parse the gateway json: " + gatewaysJson.toString());
            }
        }
        GatewayListAdapter adapter = new GatewayListAdapter(ContextUtils.getCurrentActivity(), gateways);
        gatewayList.setAdapter(adapter);
    }

    private void loadPackageData(ArrayList<Package> pkgs) {
        PackageListAdapter adapter = new PackageListAdapter(ContextUtils.getCurrentActivity(), pkgs);
        packageList.setAdapter(adapter);
    }

    private void loadGatewaysFromServer() {
        // Hidden rather than gone, so the view keeps its layout space while the list is fetched;
        // onFinished shows it again, and onError closes the popup instead.
        view.setVisibility(View.INVISIBLE);

        GatewayAsyncLoader loader= new GatewayAsyncLoader(new GatewayAsyncLoader.Delegate() {
            @Override
            public void onFinished(JSONArray gatewaysJson) {
                view.setVisibility(View.VISIBLE);
                loadGatewayData(gatewaysJson);
            }

            @Override
            public void onError(ObterexError error) {
                GatewayWindow.this.dismiss();
            }
        });
        loader.load();
    }

    private void showGatewayList() {
        // Only one grid is visible at a time; on the gateway grid the back button is hidden and
        // close is offered.
        packageList.setVisibility(GridView.GONE);
        gatewayList.setVisibility(GridView.VISIBLE);

        backBtnLayout.setVisibility(View.GONE);
        closeBtnLayout.setVisibility(View.VISIBLE);
    }

    private void showPackageList(Gateway gateway) {
        // A new adapter is built for each chosen gateway, so the grid shows that gateway's
        // packages; the back button returns to the gateway grid without clearing it.
        loadPackageData(gateway.getPackages());
        gatewayList.setVisibility(GridView.GONE);

        closeBtnLayout.setVisibility(View.GONE);
        backBtnLayout.setVisibility(View.VISIBLE);
        packageList.setVisibility(GridView.VISIBLE);
    }

    private void showWebframe() {
        // This window's dismiss only closes the popup, so leaving for the web page does not report
        // the purchase as finished; WindowManager then builds a fresh web page window.
        this.dismiss();
        WindowManager.getInstance().showWebframe();
    }

    private void initializeEvents() {
        // Outside production, a notice built from a localized string plus the payment app id and
        // the current user's uid is shown; in production both the notice layout and its text view
        // are hidden.
        if (!RuntimeConstantsUtils.isProduction()) {
            sandboxNoticeLayout.setVisibility(TextView.VISIBLE);
            sandboxNoticeTextview.setText(ContextUtils.getCurrentActivity().getResources().getString(R.string.fp__payment_thirdparty_this_is_sandbox_env) + " (AppID:" + ObterexThirdpartyHelper.getInstance().getPaymentAppId() + ", UserID:" + ContextUtils.getCurrentUser().getUid() + ")");
        } else {
            //Hide the sandbox info
            sandboxNoticeLayout.setVisibility(TextView.GONE);
            sandboxNoticeTextview.setVisibility(TextView.GONE);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only swaps the grids; the gateway already stored in OrderContext stays
                // there until another one is picked.
                showGatewayList();
            }
        });

        gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The chosen gateway is stored before the branch, so both the package list and the
                // web page see it; gateways without packages go straight to the web page.
                Gateway gateway = (Gateway) gatewayList.getItemAtPosition(position);
                OrderContext.getInstance().setGateway(gateway);
                if (gateway.getHasPackages()) {
                    showPackageList(gateway);
                } else {
                    showWebframe();
                }
            }
        });

        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Package aPackage = (Package) packageList.getItemAtPosition(position);
                // The package is stored alongside the gateway already saved by the gateway click.
                OrderContext.getInstance().setaPackage(aPackage);
                showWebframe();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
