package com.obterex.sdk.payment.thirdparty;

import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.payment.thirdparty.views.WindowManager;

import org.json.JSONObject;

/**
 * Third-party web payment: the gateway window lists the gateways and packages of the payment
 * server, the web frame pays on the gateway's page, and the game hears when the flow ends.
 */
public class ObterexThirdpartyHelper extends BasePaymentHelper {
    /**
     * Told when the web frame closes; the through cargo is handed back as given.
     */
    public interface Delegate {
        void onPurchaseFinished(String throughCargo);
    }

    /**
     * One eager instance, shared by the whole app.
     */
    private static final ObterexThirdpartyHelper instance = new ObterexThirdpartyHelper();

    private String paymentAppId;
    private String paymentServerUrl;
    private String apiVersion;
    private Delegate delegate;

    public static ObterexThirdpartyHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // A second call keeps the first config and ignores the new one.
        if (!isHelperInitialized()) {
            // getString throws on a missing key, leaving the helper uninitialised; keys read
            // before the throw stay set.
            paymentAppId = config.getString("payment_app_id");
            paymentServerUrl = config.getString("payment_server_url");
            apiVersion = config.getString("api_version");
            helperConfig = config;
            // Set last, so canMakePurchases turns true only once all three keys were read.
            helperInitialized = true;
        }
    }

    @Override
    public boolean canMakePurchases() {
        return isHelperInitialized();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public String getPaymentAppId() {
        return paymentAppId;
    }

    public String getPaymentServerUrl() {
        return paymentServerUrl;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    /**
     * The web frame closed: the game learns the flow for this through cargo ended.
     */
    public void doPurchaseFinished(String throughCargo) {
        // With no delegate set, the end of the flow is dropped.
        if (delegate != null) {
            delegate.onPurchaseFinished(throughCargo);
        }
    }

    /**
     * An open payment window closes when the activity pauses.
     */
    @Override
    public void onPause() {
        WindowManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        // Hands the resume to the open payment window, if any.
        WindowManager.getInstance().onResume();
    }
}
