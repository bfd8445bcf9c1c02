/*
 * Full-screen popup that shows the payment page for the current order in a WebView. The title and
 * URL are read from the OrderContext singleton in reload(), which BaseWindow runs after every
 * show, so the page reflects whatever the gateway window stored. Closing the popup, through its
 * button or through WindowManager.onPause, clears the stored cargo and reports the purchase as
 * finished.
 */
package com.obterex.sdk.payment.thirdparty.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.payment.thirdparty.util.PLog;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

public class WebframeWindow extends BaseWindow {

    private WebView mainWebView;
    private TextView titleTextview;
    private ImageButton closeBtn;
    private RelativeLayout loadingPanel;
    private View view;

    public WebframeWindow() {
        // The popup matches its parent in both directions.
        super(WindowId.Webframe, LayoutParams.MATCH_PARENT, R.style.AnimationGeneralWindow);
        view = createThemeView();
        this.setContentView(view);
        mainWebView = (WebView) view.findViewById(R.id.webView);
        titleTextview = (TextView) view.findViewById(R.id.textView_webtitle);
        closeBtn = (ImageButton) view.findViewById(R.id.fp__payment_close_button);
        loadingPanel = (RelativeLayout) view.findViewById(R.id.fp__payment_thirdparty_loadingpanel);

        initialize();
    }

    @Override
    public void reload() {
        titleTextview.setText(OrderContext.getInstance().getOrderName());
        String targetUrl = OrderContext.getInstance().getRedirectUrl();
        PLog.v("Open Webview for gateway at " + targetUrl);
        mainWebView.loadUrl(targetUrl);
    }

    private View createThemeView() {
        //Populate main view
        LayoutInflater inflater = (LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.fp__payment_thirdparty_webbrowser, null);
    }

    private void initialize() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading panel is shown during each page load, including the links followed
                // above, and is hidden when the page finishes.
                loadingPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingPanel.setVisibility(View.GONE);
            }
        });
        // Enabled once the client is set and before reload() loads the first page.
        mainWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the popup closes, on every dismiss: the copy of the cargo that
        // WindowManager.showWebframe saved is removed, and the cargo held in OrderContext is
        // passed to the helper as the purchase result.
        LocalStorageUtils.wipe("fp__payment_thirdparty_through_cargo_tmp");
        ObterexThirdpartyHelper.getInstance().doPurchaseFinished(OrderContext.getInstance().getThroughCargo());
    }
}
