/*
 * Tests Google Play in-app billing through the Unity wrapper. The helper starts against a billing
 * object bound in the shadow application, lists the configured products, buys, checks the
 * purchase, sends the order to the payment server and consumes it. Each test installs the SDK,
 * logs user 10001 in and names the game object that receives payment messages. A purchase is
 * completed by feeding the billing object's result code and data into onActivityResult with
 * request code 10001. Tests then check Unity messages, the server's recorded orders and the
 * purchases the billing object still owns.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestBase;
import com.obterex.sdk.unity3d.ObterexGoogleiabWrapper;
import com.obterex.sdk.unity3d.ObterexSdkWrapper;
import com.obterex.stubs.PlayBilling;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ObterexPaymentTest extends SdkTestBase {
    /**
     * The request code passed to onActivityResult for every purchase result in these tests.
     */
    private static final int RC_REQUEST = 10001;

    private PlayBilling billing;

    @Before
    public void installAndLogin() {
        install(GAME_KEY);
        // Installing alone doesn't enable the payment module.
        assertFalse(ObterexSdk.isModuleEnabled("payment"));
        ObterexSdkWrapper.logUserLogin("10001");
        ObterexGoogleiabWrapper.setGameObject("Payment");
        // Each test gets a fresh billing object, so purchases owned in one test don't carry over
        // to the next.
        billing = new PlayBilling(activity);
    }

    /** The Play Store's billing service is there: the stand-in answers in its place. */
    private void bindBilling() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // After this, binding the Play Store billing intent connects to the billing object.
        // Without it, the helper fails to start, as one test below checks.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    /**
     * Polls until the game has a message for the method, then returns the latest one.
     */
    private static String awaitMessage(String method) {
        await(() -> UnityPlayer.lastMessage(method) != null);
        return UnityPlayer.lastMessage(method);
    }

    private void start() {
        bindBilling();
        ObterexGoogleiabWrapper.startHelper();
        // Waiting for initialize success means the product list is loaded before any buy.
        awaitMessage("OnPaymentInitializeSuccess");
    }

    private void buy(String productId) throws Exception {
        ObterexGoogleiabWrapper.buy(productId, "cargo-7");
        // The billing object's result code and data are fed back as the activity result, as the
        // purchase screen would return them.
        ObterexSdkWrapper.onActivityResult(activity, RC_REQUEST, billing.resultCode(), billing.resultData());
    }

    @Test
    public void startHelperGivesTheConfiguredProducts() throws Exception {
        start();
        // 22 products are asked in two batches (of 20 and 2): all come back, in order.
        JSONArray products = new JSONArray(UnityPlayer.lastMessage("OnPaymentInitializeSuccess"));
        // 22 = 20 + 2: the first and last product ids show that the order held across both
        // batches.
        assertEquals(22, products.length());
        assertEquals("gems.small", products.getJSONObject(0).getString("productId"));
        assertEquals("item.20", products.getJSONObject(21).getString("productId"));
        assertTrue(ObterexGoogleiabWrapper.canMakePurchases());
    }

    @Test
    public void startHelperWithoutTheBillingServiceFails() throws Exception {
        // No billing service is bound here, so initialization reports InitGoogleIabFailed.
        ObterexGoogleiabWrapper.startHelper();
        String error = awaitMessage("OnPaymentInitializeError");
        assertEquals(ObterexError.InitGoogleIabFailed.getErrorCode(), new JSONObject(error).getInt("code"));
    }

    @Test
    public void buyBeforeStartOrUnpaidFails() throws Exception {
        // Bought before the helper has started (its products not yet there).
        bindBilling();
        ObterexGoogleiabWrapper.startHelper();
        // A buy issued right after startHelper, before initialization has succeeded, fails at
        // once. lastMessage is read without waiting.
        ObterexGoogleiabWrapper.buy("gems.small", "cargo-7");
        assertEquals(ObterexError.GoogleIabFailedToBuy.getErrorCode(), new JSONObject(UnityPlayer.lastMessage("OnPaymentPurchaseError")).getInt("code"));
        awaitMessage("OnPaymentInitializeSuccess");
        // Once started, a buy with a billing object not set to pay comes back as user-canceled.
        buy("gems.small");
        assertEquals(ObterexError.GoogleIabUserCanceled.getErrorCode(), new JSONObject(UnityPlayer.lastMessage("OnPaymentPurchaseError")).getInt("code"));
    }

    @Test
    public void paidPurchaseIsSentConsumedAndLogged() throws Exception {
        JSONObject[] logged = new JSONObject[1];
        // enabledModules is private and static in ObterexSdk. A probe module put into it receives
        // onPayment and captures the purchase data.
        Map<String, BaseModule> modules = (Map<String, BaseModule>) getStatic(ObterexSdk.class, "enabledModules");
        modules.put("probe", new BaseModule() {
            @Override public void initialize(JSONObject config) { }
            @Override public void onPayment(String productId, String orderId, String throughCargo, JSONObject purchaseData) {
                logged[0] = purchaseData;
            }
        });
        start();
        // With pays set, the billing object completes the buy as paid.
        billing.pays = true;
        buy("gems.large");
        JSONObject message = new JSONObject(awaitMessage("OnPaymentPurchaseSuccess"));
        assertEquals("gems.large", message.getString("product_id"));
        assertEquals("cargo-7", message.getString("through_cargo"));
        assertEquals("gems.large", logged[0].getString("product_id"));
        // The logged purchase data carries the logged-in user's id as uid.
        assertEquals("10001", logged[0].getString("uid"));
        // Consumed: nothing is left to send at the next start.
        assertEquals(0, billing.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }

    @Test
    public void purchaseWithAWrongSignatureIsNotCredited() throws Exception {
        // A made-up purchase under a made-up signature, owned in the inventory and handed back as a buy's result.
        String madeUp = new JSONObject().put("orderId", "GPA.made-up").put("productId", "gems.large")
                .put("developerPayload", "cargo-7").put("purchaseToken", "made-up").toString();
        // The billing object is replaced before start so that its inventory also lists the made-up
        // purchase and signature.
        billing = new PlayBilling(activity) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
                owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(madeUp);
                owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("bWFkZS11cA==");
                return owned;
            }
        };
        // The order count is taken first to show that the made-up purchase adds no order.
        int orders = servers.orders.size();
        start();
        ObterexGoogleiabWrapper.buy("gems.large", "cargo-7");
        // RESPONSE_CODE 0 is billing's OK response, so only the signature check can refuse this
        // result.
        ObterexSdkWrapper.onActivityResult(activity, RC_REQUEST, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", madeUp).putExtra("INAPP_DATA_SIGNATURE", "bWFkZS11cA=="));
        assertEquals(ObterexError.GoogleIabFailedToBuy.getErrorCode(), new JSONObject(awaitMessage("OnPaymentPurchaseError")).getInt("code"));
        settle();
        // settle lets any send finish; the unchanged count shows no order went to the server.
        assertEquals(orders, servers.orders.size());
    }

    @Test
    public void refusedPurchaseStaysOwnedAndIsSentAgainAtTheNextStart() throws Exception {
        start();
        billing.pays = true;
        // The payment server refuses this paid purchase, so it isn't consumed and stays owned.
        buy("not.a.product");
        assertEquals(ObterexError.UnsuccessfulPaymentResponsedata.getErrorCode(), new JSONObject(awaitMessage("OnPaymentPurchaseError")).getInt("code"));
        assertEquals(1, billing.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());

        // Old messages are cleared so that the wait below sees the error from the next start.
        UnityPlayer.messages.clear();
        int ordersBefore = servers.orders.size();
        // The next start finds the owned purchase and sends it again; it is refused again and adds
        // no order.
        ObterexGoogleiabWrapper.startHelper();
        awaitMessage("OnPaymentPurchaseError");
        assertEquals(ordersBefore, servers.orders.size());
    }

    @Test
    public void unreachablePaymentServerFailsAfterTheRetries() throws Exception {
        start();
        billing.pays = true;
        // With the payment path down, the send fails after its retries, giving
        // FailedToConnectPaymentServer.
        servers.down.add("/payment");
        try {
            buy("gems.small");
            String error = awaitMessage("OnPaymentPurchaseError");
            assertEquals(ObterexError.FailedToConnectPaymentServer.getErrorCode(), new JSONObject(error).getInt("code"));
        } finally {
            servers.down.clear();
        }
    }

    @Test
    public void logoutDisposesTheHelper() {
        start();
        // Logging out disposes the helper: purchases can no longer be made and no success is
        // reported.
        ObterexSdkWrapper.logUserLogout();
        assertFalse(ObterexGoogleiabWrapper.canMakePurchases());
        assertNull(UnityPlayer.lastMessage("OnPaymentPurchaseSuccess"));
    }
}
