/*
 * Connects Unity to the Google in-app billing helper. startHelper installs a GoogleiabDelegate and
 * then starts the helper. buy passes a product id and a caller-chosen cargo string straight
 * through. The delegate reports initialization and purchase results to the game object stored by
 * setGameObject, using UnitySendMessage.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

public class ObterexGoogleiabWrapper {
    private static String gameObject;

    /**
     * This method should be called before other methods in this wrapper class.
     *
     * @param gameObjectName This parameter should come from Unity3D.
     */
    public static void setGameObject(String gameObjectName) {
        gameObject = gameObjectName;
    }

    public static void startHelper() {
        // The delegate is set before startHelper so that the initialization result has a receiver.
        ObterexGoogleiabHelper.getInstance().setDelegate(new GoogleiabDelegate());
        ObterexGoogleiabHelper.getInstance().startHelper();
    }

    public static boolean canMakePurchases() {
        return ObterexGoogleiabHelper.getInstance().canMakePurchases();
    }

    public static void buy(String productId, String throughCargo) {
        ObterexGoogleiabHelper.getInstance().buy(productId, throughCargo);
    }

    private static class GoogleiabDelegate implements ObterexGoogleiabHelper.Delegate {

        @Override
        public void onInitializeSuccess(JSONArray productsInfo) {
            // A null product list is sent as an empty string rather than the text null, so Unity
            // sees an empty payload.
            String productInfoList = productsInfo == null ? "" : productsInfo.toString();
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeSuccess", productInfoList);
        }

        @Override
        public void onInitializeError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", error.toJsonString());
        }

        @Override
        public void onPurchaseSuccess(String productId, String throughCargo) {
            // Example: product p1 with cargo c gives {"product_id": "p1", "through_cargo": "c"},
            // echoing the cargo that was passed to buy.
            String message = String.format("{\"product_id\": \"%s\", \"through_cargo\": \"%s\"}", productId, throughCargo);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseSuccess", message);
        }

        @Override
        public void onPurchaseError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseError", error.toJsonString());
        }

    }
}
