/*
 * Loads the payment helpers named in a JSON config and passes lifecycle and login events on to
 * each of them. initialize reads the "adapters" array and resolves each name to a helper singleton
 * by reflection. It initializes each helper with its own config section and stores it in a map
 * keyed by the lower-cased name. The event methods then loop over that map, so a helper gets
 * events only after initialize has added it, and helpers are visited in HashMap order rather than
 * config order.
 */
package com.obterex.sdk.payment;

import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexPayment extends BaseModule {
    private final static String LOG_TAG = ObterexPayment.class.getSimpleName();


    /**
     * One shared module; the private constructor keeps other code from creating a second helper
     * map.
     */
    private static final ObterexPayment instance = new ObterexPayment();
    private Map<String, BasePaymentHelper> paymentHelpers;


    public static ObterexPayment getInstance() {
        return instance;
    }

    private ObterexPayment() {
        paymentHelpers = new HashMap<String, BasePaymentHelper>();
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Once a call has succeeded, later calls are ignored. If any helper fails, the exception
        // escapes before moduleInitialized is set. Helpers added before the failure stay in the
        // map, and a later call fetches and initializes them again.
        if (!isModuleInitialized()) {
            JSONArray paymentAdapters = config.getJSONArray("adapters");
            for (int i = 0; i < paymentAdapters.length(); i++) {
                // helper name
                String helperName = paymentAdapters.getString(i).toLowerCase();

                // helper config
                JSONObject jsonObject = config.getJSONObject(helperName);

                // helper instance
                BasePaymentHelper helperInstance = getHelper(helperName);
                // The config section is looked up under the lower-cased name, so a key written as
                // "Wallet" is not found and getJSONObject throws. A name repeated in adapters is
                // initialized twice but keeps one map entry.
                helperInstance.initialize(jsonObject);

                // save to map
                paymentHelpers.put(helperName, helperInstance);
            }
            Log.i(LOG_TAG, "Enabled helpers: " + paymentHelpers.keySet());

            moduleConfig = config;
            moduleInitialized = true;
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    private BasePaymentHelper getHelper(String helperName) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        helperName = helperName.toLowerCase();
        String classFormat = "com.obterex.sdk.payment.%s.Obterex%c%sHelper";
        // Builds the helper class name from the lower-cased name, e.g. "wallet" gives
        // com.obterex.sdk.payment.wallet.ObterexWalletHelper. An empty name throws here from
        // charAt(0).
        String className = String.format(classFormat, helperName, Character.toUpperCase(helperName.charAt(0)), helperName.substring(1));
        // Null is passed as the argument list, so each helper class needs a no-argument static
        // getInstance that returns a BasePaymentHelper.
        return (BasePaymentHelper)ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void onDestroy() {
        for (String helperName : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(helperName);
            paymentHelper.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every stored helper receives every activity result, whatever its requestCode.
        for (String helperName : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(helperName);
            paymentHelper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onUserLogin(final String uid) {
        for (String helperName : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(helperName);
            paymentHelper.onUserLogin(uid);
        }
    }

    @Override
    public void onUserLogout() {
        for (String helperName : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(helperName);
            paymentHelper.onUserLogout();
        }
    }

    @Override
    public void onPause() {
        for (String helperName : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(helperName);
            paymentHelper.onPause();
        }
    }

    @Override
    public void onResume() {
        for (String helperName : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(helperName);
            paymentHelper.onResume();
        }
    }

}
