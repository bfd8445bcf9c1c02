/*
 * Fetches the list of payment channels from the payment server, optionally for one country, while
 * a loading window that cannot be cancelled stays on screen. The constructor takes the current
 * activity and builds the loading dialog. load() then builds the query URL, shows the dialog and
 * queues a Volley GET. Every outcome first dismisses the dialog. On success the data.channels
 * array goes to the Delegate; on any failure an alert is shown and one of three distinct
 * ObterexError values is reported.
 */
package com.obterex.sdk.payment.thirdparty.views.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.payment.thirdparty.util.PLog;
import com.obterex.sdk.payment.thirdparty.util.ThemeContext;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the gateways from server with loading message.
 */
public class GatewayAsyncLoader {
    /**
     * Exactly one of these runs for each load(): onFinished with the channels on success, or
     * onError from either the response listener or the error listener.
     */
    public interface Delegate {
        void onFinished(JSONArray gateways);
        void onError(ObterexError e);
    }

    private String countryCode;
    private Delegate delegate;
    private Dialog loadingDialog;
    private Context context;

    public GatewayAsyncLoader(Delegate delegate, String countryCode) {
        // Both the loading window and the error alert are built on the activity that is current
        // when the loader is constructed, not when load() runs.
        context = ContextUtils.getCurrentActivity();
        this.countryCode = countryCode;
        this.delegate = delegate;
        loadingDialog = createThemeDialog();
    }

    /**
     * With a null country code, load() leaves out the country_code query parameter.
     */
    public GatewayAsyncLoader(Delegate callback) {
        this(callback, null);
    }

    private Dialog createThemeDialog() {
        // Layout and background come from ThemeContext. setCancelable(false) stops the back button
        // from closing the window, so only dismissLoading() closes it.
        Dialog dlg = new Dialog(context, R.style.StyleLoadingWindow);
        dlg.setContentView(ThemeContext.getInstance().getLoadingWindowLayout());
        dlg.getWindow().setBackgroundDrawableResource(ThemeContext.getInstance().getLoadingWindowBackgroundResource());
        dlg.setCancelable(false);
        return dlg;
    }

    private void showLoading() {
        loadingDialog.show();
    }

    private void dismissLoading() {
        loadingDialog.dismiss();
    }

    /**
     * The alert text is the same for every failure, and its one button only dismisses it.
     */
    private void showError() {
        new AlertDialog.Builder(context)
            .setTitle(R.string.fp__payment_thirdparty_oppps)
            .setMessage(R.string.fp__payment_thirdparty_unavailable_at_this_moment)
            .setPositiveButton(R.string.fp__payment_thirdparty_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
    }

    public void load() {
        // appid and api_version are always appended to the configured server URL. For example,
        // country code "US" adds country_code=US, while null adds nothing.
        String paymentServerUrl = ObterexThirdpartyHelper.getInstance().getPaymentServerUrl();
        Uri.Builder url = Uri.parse(paymentServerUrl).buildUpon();
        url.appendQueryParameter("appid", ObterexThirdpartyHelper.getInstance().getPaymentAppId());
        url.appendQueryParameter("api_version", ObterexThirdpartyHelper.getInstance().getApiVersion());
        if (countryCode != null) {
            url.appendQueryParameter("country_code", countryCode);
        }

        // The window is shown before the request is queued, and each listener dismisses it before
        // doing anything else.
        showLoading();

        PLog.v("Loading gateways from " + url.toString());

        ObterexJsonRequest request = new ObterexJsonRequest(Request.Method.GET, url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissLoading();
                try {
                    // Success needs status equal to 1 and a data object holding channels. A
                    // missing status, or a channels value that is not an array, throws
                    // JSONException and takes the parsing branch instead.
                    if (response.getInt("status") == 1 && response.has("data") &&
                            response.getJSONObject("data").has("channels")) {
                        delegate.onFinished(response.getJSONObject("data").getJSONArray("channels"));
                    } else {
                        PLog.e("Non-successful get_local_package response: " + response.toString());
                        // In each failure branch the alert is shown before the delegate is told.
                        showError();
                        delegate.onError(ObterexError.NonSuccessGetLocalPackagesResponse);
                    }
                } catch (JSONException e) {
                    PLog.e("Illegal get_local_package response: " + response.toString());
                    showError();
                    delegate.onError(ObterexError.ErrorParsingGetLocalPackagesResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs only after Volley has used every attempt allowed by the retry policy set
                // below.
                dismissLoading();
                PLog.e("Failed to send get_local_package request: " + error.toString());
                showError();
                delegate.onError(ObterexError.ErrorSendingGetLocalPackagesRequest);
            }
        });
        // 2.5 seconds with 2 retries. Backoff multiplier 1 keeps each attempt at 2500 ms, so three
        // attempts can take about 7.5 s before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetworkUtils.add(request);
    }
}
