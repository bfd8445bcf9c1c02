/*
 * startSetup binds to the Play billing service and stores its interface in mService, which every
 * later call uses, so setup must have connected first. Inventory queries and consumes each run on
 * a new thread and answer through mainHandler. The purchase flow starts the Play screen and is
 * finished by handleActivityResult, which matches the result by request code and the stored
 * listener. asyncInProgress is held by the threaded calls and by a pending purchase alike.
 * Purchases from the inventory and the purchase flow pass through verifyPurchase, using the app's
 * base64 public key, before they are handed on.
 */
package com.obterex.sdk.payment.googleiab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service (version 3): setup, inventory, purchase flow,
 * consume. Asynchronous calls answer their listener on the main thread. Only purchases signed
 * with the app's key are handed on.
 */
public class IabHelper {
    private static final String LOG_TAG = IabHelper.class.getSimpleName();

    /**
     * Codes 0 to 6 are the billing service's own response codes; the negative ones are produced by
     * this class for failures on the app's side.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Null before the service connects and again after a disconnect or dispose; calls made then
     * throw NullPointerException, which the threaded calls and launchPurchaseFlow report as
     * IABHELPER_REMOTE_EXCEPTION.
     */
    IInAppBillingService mService;
    private final Context context;
    private final String base64PublicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection serviceConnection;
    private boolean debugLogging;
    /**
     * Set by runAsync and launchPurchaseFlow; cleared by post, handleActivityResult and
     * flagEndAsync.
     */
    private boolean asyncInProgress;
    /**
     * Identifies which activity result belongs to the pending purchase; it stays 0 until a flow
     * starts.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds to the billing service; without one the listener hears BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Service connection callbacks arrive on the main thread, so the setup listener is
                // called there; any exception from the support check maps to
                // IABHELPER_REMOTE_EXCEPTION.
                mService = IInAppBillingService.Stub.asInterface(service);
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                logDebug("Setup finished: " + response);
                listener.onIabSetupFinished(new IabResult(response, "Setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the bind intent explicit, aimed only at the Play Store app.
        serviceIntent.setPackage("com.android.vending");
        // When the bind cannot start, the listener is called at once on the caller's thread, and
        // no connection callback follows.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service"));
        }
    }

    public void dispose() {
        // Unbinds only once a connection has come; clearing purchaseListener makes a later
        // handleActivityResult return false.
        if (serviceConnection != null && mService != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        mService = null;
        purchaseListener = null;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    Bundle owned = mService.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
                    result = new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The success check is evaluated first, so a failed response never touches the
                    // lists, which may then be absent; purchases whose signature fails are left
                    // out without changing the result.
                    for (int i = 0; result.isSuccess() && i < data.size(); i++) {
                        if (verifyPurchase(data.get(i), signatures.get(i))) {
                            inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                        }
                    }
                } catch (Exception e) {
                    // The inventory built so far is still handed to the listener together with
                    // this error.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString());
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        });
    }

    /**
     * Starts the Play Store's purchase screen; its result comes back through
     * handleActivityResult() with the same request code.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        try {
            // Runs on the caller's thread, not through runAsync, so the busy flag is set below but
            // not checked.
            Bundle buyIntent = mService.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
            int response = buyIntent.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Buy intent"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            // Stored before the screen starts so that handleActivityResult can match the result; a
            // non-OK buy intent returns above without touching this state.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            asyncInProgress = true;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString()), null);
        }
    }

    /**
     * False for a result that is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // The listener and flag are cleared before any callback, so the callback may start a new
        // purchase or query.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncInProgress = false;
        // A missing RESPONSE_CODE extra counts as OK, and a null intent counts as
        // IABHELPER_BAD_RESPONSE.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // Example: RESULT_CANCELED always gives IABHELPER_USER_CANCELLED; RESULT_OK with
        // RESPONSE_CODE 7 passes 7 on; another result code with response 0 becomes
        // BILLING_RESPONSE_RESULT_ERROR (6); RESULT_OK with a null intent gives -1002.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled"), null);
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response, "Purchase"), null);
        } else {
            try {
                // Any exception while building or checking the purchase ends as
                // IABHELPER_BAD_RESPONSE.
                Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
                    return true;
                }
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase"), purchase);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, e.toString()), null);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    // Consumes by the purchase's token; the listener gets the same purchase back
                    // together with the service's raw response code.
                    response = mService.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final IabResult result = new IabResult(response, "Consume");
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        });
    }

    /**
     * One asynchronous operation at a time: another one is refused until flagEndAsync() or the
     * answer.
     */
    private void runAsync(Runnable work) {
        // Thrown on the caller's thread before any work starts; each accepted operation gets a new
        // thread.
        if (asyncInProgress) {
            throw new IllegalStateException("Another in-app billing operation is in progress");
        }
        asyncInProgress = true;
        new Thread(work).start();
    }

    private void post(Runnable answer) {
        // Cleared on the worker thread before the answer is queued, so the listener on the main
        // thread can start the next operation at once.
        asyncInProgress = false;
        mainHandler.post(answer);
    }

    /**
     * True when the signature is the app key's SHA1withRSA signature of the purchase data, as
     * Google Play signs a purchase (the key: base64 X.509).
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded on every call; a null or malformed key or signature ends in the
            // catch and counts as unverified.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(LOG_TAG, message);
        }
    }
}
