/*
 * Singleton that opens the payment popups over the current activity's content view and tracks only
 * the most recently opened one, so that onPause can close it.
 */
package com.obterex.sdk.payment.thirdparty.views;

import android.view.Gravity;
import android.view.View;

import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

public class WindowManager {

    private static final WindowManager instance = new WindowManager();
    private static BaseWindow currentWindow = null;

    public static WindowManager getInstance() {
        return instance;
    }

    public void showGateway() {
        showWindow(WindowId.Gateway);
    }

    public void showWebframe() {
        // The order's cargo is saved to local storage before the web page opens;
        // WebframeWindow.dismiss wipes it.
        LocalStorageUtils.save("fp__payment_thirdparty_through_cargo_tmp", OrderContext.getInstance().getThroughCargo());
        showWindow(WindowId.Webframe);
    }

    protected void showWindow(WindowId windowId) {
        currentWindow = BaseWindow.createWindowById(windowId);
        // The popup is centered with zero offset on the activity's content root.
        currentWindow.showAtLocation((View) ContextUtils.getCurrentActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    public void onPause() {
        // A window the user already closed has reported; it is not closed again.
        if (currentWindow != null && currentWindow.isShowing()) {
            currentWindow.dismiss();
            // Cleared so that a later pause does nothing until another window opens.
            currentWindow=null;
        }
    }

    public void onResume() {
        //do nothing.
    }
}
