/*
 * Runs in-app purchases through IabHelper and a payment server, and reports each outcome to one
 * Delegate. initialize reads the public key, app id, server URL and product ids from a JSON
 * config, and startHelper must come after it. startHelper sets up billing on a background thread;
 * getProductsInfo then loads product details and, on the main looper, marks the helper started,
 * reports success and checks for unfinished purchases. buy launches the purchase flow, and each
 * new or leftover purchase goes to sendRequest, which posts it to the server with a retry limit
 * per purchase. A success response leads to consumePurchase and onPurchaseSuccess, while
 * onUserLogout and onDestroy dispose the billing helper and clear the started flag.
 */
package com.obterex.sdk.payment.googleiab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance returns one shared instance, so every caller works on the same delegate, billing
 * helper, product details and retry counts.
 */
public class ObterexGoogleiabHelper extends BasePaymentHelper {
    /**
     * Receives every outcome of setup and purchase. The helper calls it with no null check, so
     * setDelegate must be called before startHelper or buy.
     */
    public interface Delegate {
        void onInitializeSuccess(JSONArray productsInfo);

        void onInitializeError(ObterexError error);

        /**
         * throughCargo is the developer payload given to buy and read back from the consumed
         * purchase.
         */
        void onPurchaseSuccess(String productId, String throughCargo);

        void onPurchaseError(ObterexError error);
    }

    private static final String LOG_TAG = ObterexGoogleiabHelper.class.getSimpleName();

    // Instance
    private static final ObterexGoogleiabHelper instance = new ObterexGoogleiabHelper();
    public static ObterexGoogleiabHelper getInstance() {
        return instance;
    }

    //Constants
    private static final int RESEND_TIME = 3;
	private static final int API_VERSION = 3;
	private static final String PRODUCT_TYPE = "inapp";
	/**
	 * Request code handed to launchPurchaseFlow; onActivityResult forwards every result to
	 * iabHelper without checking the code itself.
	 */
	private static final int RC_REQUEST = 10001;

    //Options
	private JSONArray productIds;

	//Delegate
	private Delegate delegate;

	//Objects
	private JSONArray skuDetails;
	/**
	 * Null until startHelper and again after onUserLogout or onDestroy. buy only reaches it when
	 * helperStarted is true.
	 */
	private IabHelper iabHelper;
	private String paymentServerUrl;
	private String paymentAppId;
	private String base64EncodedPublicKey;
	/**
	 * Set only on the main looper once product details are copied, and cleared whenever the
	 * billing helper is disposed. canMakePurchases and buy read it.
	 */
	private boolean helperStarted;
    /**
     * Counts sends to the payment server per Purchase, keyed by the Purchase object, so retries of
     * one purchase share a count.
     */
    HashMap<Purchase, Integer> resendCounter = new HashMap<Purchase, Integer>();


	@Override
	public void initialize(JSONObject config) throws Exception {
        // Runs once: later calls are ignored even with a different config. A missing key throws
        // before helperInitialized is set, so a later call can try again.
        if (!isHelperInitialized()) {
            base64EncodedPublicKey = config.getString("base64_encoded_public_key");
            paymentAppId = config.getString("payment_app_id");
            paymentServerUrl = config.getString("payment_server_url");
            productIds = config.getJSONArray("products");
            helperConfig = config;
            helperInitialized = true;
        }
	}

	@Override
	public boolean canMakePurchases() {
		return helperStarted;
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public void startHelper() {
	    // Needs initialize to have run for the public key, and needs a current activity. The
	    // handler is bound to that activity's main looper, so delegate callbacks run on the UI
	    // thread.
	    final Activity currentActivity = ContextUtils.getCurrentActivity();
        iabHelper = new IabHelper(currentActivity, base64EncodedPublicKey);
        iabHelper.enableDebugLogging(true);
        final Handler handler = new Handler(currentActivity.getMainLooper());
        // startSetup is called from a new thread. Its result is posted back through the handler,
        // and on success getProductsInfo runs next.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(final IabResult result) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.isSuccess()) {
                                        getProductsInfo();
                                    } else {
                                        delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
                                    }
                                }
                            });
                        }
                    });
                } catch (final Exception e) {
                    // A setup call that throws is reported to the delegate the same way as a
                    // failed setup result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            e.printStackTrace();
                            Log.e(LOG_TAG, "Failed to start helper");
                            delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
                        }
                    });
                }
            }
        }).start();
	}

    /**
     * Loads details for every configured product id off the main thread and reports through the
     * delegate. The return value is always null; the details go into the skuDetails field.
     */
    private JSONArray getProductsInfo() {
        final Activity currentActivity = ContextUtils.getCurrentActivity();
        final Handler handler = new Handler(currentActivity.getMainLooper());
        // One failure runnable, posted for any exception while batching, logging or copying the
        // details.
        final Runnable initializeError = new Runnable() {
            @Override
            public void run() {
                delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int i;
                    ArrayList<String> ids = new ArrayList<String>();
                    JSONArray skuDetails = new JSONArray();
                    // Product details are queried in batches of 20 ids
                    for (i = 0; i < productIds.length(); i++) {
                        ids.add(productIds.getString(i));
                        if (ids.size() == 20) {
                            // A batch that fails inside getSkuDetails is only logged, so the
                            // result can hold fewer entries than productIds.
                            getSkuDetails(skuDetails, ids);
                            ids.clear();
                        }
                    }
                    // Sends the ids left over after the loop. With 45 ids the loop has already
                    // sent two batches of 20 and this sends the last 5; with 40 ids nothing is
                    // left.
                    if (ids.size() != 0) {
                        getSkuDetails(skuDetails, ids);
                    }
                    Log.i(LOG_TAG, "Retrieved products information, count: " + skuDetails.length());
                    Log.i(LOG_TAG, skuDetails.toString(2));
                    try {
                        // Copies the local results into a new field array, so each start replaces
                        // earlier details instead of adding to them.
                        ObterexGoogleiabHelper.this.skuDetails = new JSONArray();
                        for (i = 0; i < skuDetails.length(); i++) {
                            ObterexGoogleiabHelper.this.skuDetails.put(skuDetails.get(i));
                        }
                        // Success and failure are reported to the delegate on the main looper.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ObterexGoogleiabHelper.this.skuDetails == null) {
                                    Log.e(LOG_TAG, "Could not retrieve products info, failed to start helper");
                                    delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
                                } else {
                                    helperStarted = true;
                                    Log.i(LOG_TAG, "Helper started");
                                    if (ObterexGoogleiabHelper.this.skuDetails != null) {
                                        delegate.onInitializeSuccess(ObterexGoogleiabHelper.this.skuDetails);
                                        // Unfinished purchases are checked only after the delegate
                                        // has heard of success, so their purchase callbacks come
                                        // after onInitializeSuccess.
                                        checkOngoingPurchases();
                                    } else {
                                        Log.e(LOG_TAG, "Failed to retrieve products information");
                                        delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(initializeError);
                    }
                } catch ( Exception e) {
                    e.printStackTrace();
                    handler.post(initializeError);
                }


            }
        }).start();
        return null;
    }

	/**
	 * Queries one batch through iabHelper.mService on the calling thread and appends each
	 * DETAILS_LIST entry to the shared array. A non-OK response code or any exception is logged
	 * and adds nothing, so the caller goes on with the next batch.
	 */
	private void getSkuDetails(JSONArray skuDetails, ArrayList<String> productIds) {
		String packageName = DeviceUtils.getPackageName(ContextUtils.getCurrentActivity());
		final Bundle productIdsBundle = new Bundle();
		productIdsBundle.putStringArrayList("ITEM_ID_LIST", productIds);
		try {
			final Bundle productDetails = iabHelper.mService.getSkuDetails(API_VERSION, packageName, PRODUCT_TYPE, productIdsBundle);
			if (productDetails.getInt("RESPONSE_CODE") == IabHelper.BILLING_RESPONSE_RESULT_OK) {
				// The details list is turned back into JSON by parsing its toString form.
				JSONArray details = new JSONArray(productDetails.get("DETAILS_LIST").toString());
				for (int i = 0; i < details.length(); i++) {
					skuDetails.put(details.get(i));
				}
			} else {
				Log.e(LOG_TAG, "Failed to retrieve products information.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends every purchase the store still reports as owned to the payment server, so one paid for
	 * but not consumed earlier is delivered and consumed now. A failed query is ignored and the
	 * delegate is not told.
	 */
	private void checkOngoingPurchases() {
        try {
            // flagEndAsync comes before each async IabHelper call here, clearing any
            // async-in-progress state left by an earlier operation.
            iabHelper.flagEndAsync();
             iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isSuccess()) {
                        List<Purchase> purchases = inventory.getAllPurchases();
                        if (purchases.size() > 0) {
                            Log.i(LOG_TAG, "Unfinished purchase found, try to consume");
                            for (Purchase purchase: purchases) {
                                sendRequest(purchase);
                            }
                        } else {
                            Log.i(LOG_TAG, "Cool, no unfinished purchase found");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Fails at once through the delegate when the helper has not started. Otherwise it launches
	 * the purchase flow on the current activity with throughCargo as the developer payload.
	 */
	public void buy(String productId, String throughCargo) {
        if (!helperStarted) {
            delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
        } else {
            Activity currentActivity = ContextUtils.getCurrentActivity();
            try {
                IabHelper.OnIabPurchaseFinishedListener onPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        if (result.isSuccess()) {
                            // A purchase is reported successful only after the server accepts it
                            // and the consume succeeds.
                            sendRequest(purchase);
                        } else {
                            ObterexError e = ObterexError.GoogleIabFailedToBuy;
                            // Maps billing response codes to SDK errors. The helper's own cancel
                            // falls through to the same cancel error as the store's. Codes not
                            // listed keep GoogleIabFailedToBuy.
                            switch (result.getResponse()) {
                                case IabHelper.IABHELPER_USER_CANCELLED:
                                case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                                    e = ObterexError.GoogleIabUserCanceled;
                                    break;
                                case 7:
                                    //ITEM_ALREADY_OWNED
                                    e = ObterexError.GoogleIabAlreadyOwned;
                                    break;
                                case 4:
                                    //ITEM_UNAVAILABLE
                                    e = ObterexError.GoogleIabItemUnavailable;
                                    break;
                            }
                            delegate.onPurchaseError(e);
                        }
                    }
                };
                iabHelper.flagEndAsync();
                iabHelper.launchPurchaseFlow(currentActivity, productId, RC_REQUEST, onPurchaseListener, throughCargo);
            } catch (Exception e) {
                // Any exception while launching the flow is reported as a plain buy failure.
                delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            }

        }
	}

    /**
     * Posts one purchase to the payment server and resends it after network errors or unreadable
     * responses. Trace: the first call finds no entry, uses 0, stores 1 and sends; after three
     * failed sends the stored count is 3, and the next call reports FailedToConnectPaymentServer
     * instead of sending.
     */
    private void sendRequest(final Purchase purchase) {
        int resendTime;
        if (resendCounter.containsKey(purchase)) {
            resendTime = resendCounter.get(purchase);
        } else {
            resendTime = 0;
        }
        if (resendTime == RESEND_TIME) {
            Log.e(LOG_TAG, "Send request failed");
            delegate.onPurchaseError(ObterexError.FailedToConnectPaymentServer);
        } else {
            resendCounter.put(purchase, resendTime + 1);

            String productId = purchase.getSku();
            String signature = purchase.getSignature();
            String signedData = purchase.getOriginalJson();
            String throughCargo = purchase.getDeveloperPayload();

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("appid", paymentAppId);
            // getCurrentUser must return a user here, because getUid is called on it directly.
            parameters.put("uid", ContextUtils.getCurrentUser().getUid());
            parameters.put("amount", "1");
            parameters.put("product_id", productId);
            parameters.put("signature", signature);
            parameters.put("signed_data", signedData);
            parameters.put("through_cargo", throughCargo);

            RequestQueue requestQueue = NetworkUtils.getRequestQueue();
            ObterexJsonRequest request = new ObterexJsonRequest(paymentServerUrl, parameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Status 1 means the server accepted the purchase and its data is
                                // passed on to the consume step. Any other status is reported
                                // without a retry, and the purchase is left unconsumed.
                                if (response.getInt("status") == 1) {
                                    final JSONObject purchaseData = response.getJSONObject("data");
                                    Log.i(LOG_TAG, "Request sent, try to consume purchase");
                                    consumePurchase(purchase, purchaseData);
                                } else {
                                    Log.e(LOG_TAG, "Failed to send request");
                                    delegate.onPurchaseError(ObterexError.UnsuccessfulPaymentResponsedata);
                                }
                            } catch (JSONException e) {
                                //try to re-send
                                Log.e(LOG_TAG, "Send request failed, try to re-send");
                                // A response without a readable status or data goes through the
                                // same counter as a network error.
                                sendRequest(purchase);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(LOG_TAG, "Send request failed, try to re-send" );
                    // Volley errors also resend through the counter, so a server that keeps
                    // failing ends after RESEND_TIME sends.
                    sendRequest(purchase);
                }
            }
            );
            requestQueue.add(request);
        }

    }

    /**
     * Consumes the purchase with the store once the server has accepted it, then logs the payment
     * with the server's data and reports success. Consume failures, whether reported by the
     * listener or thrown, become GoogleIabFailedToConsume.
     */
    private void consumePurchase(final Purchase purchase, final JSONObject purchaseData) {
        try {
            iabHelper.flagEndAsync();
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                        // These values come from the purchase handed to the listener, which
                        // shadows the outer parameter.
                        final String productId = purchase.getSku();
                        final String throughCargo = purchase.getDeveloperPayload();
                        ObterexSdk.logPayment(purchase.getSku(), purchase.getOrderId(), purchase.getDeveloperPayload(), purchaseData);
                        delegate.onPurchaseSuccess(productId, throughCargo);
                        Log.i(LOG_TAG, "Purchase consumed");
                    } else {
                        delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
                        Log.e(LOG_TAG, "Failed to consume purchase");
                    }
                }
            });
        } catch (Exception e) {
            delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
            Log.e(LOG_TAG, "Failed to consume purchase");
        }

    }

    @Override
	public void onUserLogout() {
        // Disposes the billing helper. The finally block clears helperStarted and iabHelper even
        // if dispose throws, so buy fails until startHelper runs again.
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                helperStarted = false;
                iabHelper = null;
            }
        }

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after disposal are dropped, since iabHelper is then null.
        if (iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }

	}

	@Override
	public void onDestroy() {
        // Same teardown as onUserLogout: the started flag and helper reference are cleared
        // whatever dispose does.
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                helperStarted = false;
                iabHelper = null;
            }
        }
	}
}
