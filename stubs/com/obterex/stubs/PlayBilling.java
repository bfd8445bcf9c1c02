/*
 * Stand-in for the Play Store's in-app billing service, bound in its place by a test or the
 * example. It answers product details for the ids asked and keeps the purchases the user owns.
 * A purchase is answered unpaid (the user cancels) unless a test sets pays; a paid purchase
 * carries the developer payload and can be consumed once. Purchases are signed as Google Play
 * signs them (SHA1withRSA), with the test key in stubs/play-billing-key.pem, whose public key is
 * the one stubs/games.json gives the app.
 */
package com.obterex.stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PlayBilling extends IInAppBillingService.Stub {
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Set only by a test: the next purchases are paid. */
    public volatile boolean pays;
    /** Purchase token to the purchase data, for what is owned and not consumed. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private String pendingSku;
    private String pendingPayload;

    public PlayBilling(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            // Every id gets a fixed $0.99 listing in this stub, even one never configured; the
            // Play Store answers with its real prices and leaves unknown ids out.
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_amount_micros\":990000,"
                    + "\"price_currency_code\":\"USD\",\"title\":\"" + sku + "\",\"description\":\"" + sku + "\"}");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        pendingSku = sku;
        pendingPayload = developerPayload;
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** What the purchase screen ends with: RESULT_OK when paid, else RESULT_CANCELED. */
    public int resultCode() {
        return pays ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** The purchase screen's result data; a paid purchase is owned from now on. */
    public synchronized Intent resultData() throws Exception {
        Intent data = new Intent();
        if (!pays) {
            data.putExtra("RESPONSE_CODE", 1);
            return data;
        }
        String token = UUID.randomUUID().toString();
        String purchase = new JSONObject().put("orderId", "GPA." + token.substring(0, 8)).put("packageName", context.getPackageName())
                .put("productId", pendingSku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", pendingPayload).put("purchaseToken", token).toString();
        owned.put(token, purchase);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase);
        data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
        return data;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>(owned.values());
        ArrayList<String> signatures = new ArrayList<>();
        for (String purchase : data) {
            signatures.add(sign(purchase));
        }
        Bundle answer = new Bundle();
        // This stub ignores type and continuationToken and omits INAPP_PURCHASE_ITEM_LIST, unlike
        // the Play Store, which also lists the product ids.
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : ITEM_NOT_OWNED;
    }

    private static String sign(String purchase) {
        try {
            String pem = new String(Files.readAllBytes(Paths.get("stubs", "play-billing-key.pem")), StandardCharsets.UTF_8);
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(pem.replaceAll("-----[A-Z ]+-----", ""), Base64.DEFAULT))));
            signer.update(purchase.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
