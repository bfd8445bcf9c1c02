/*
 * A singleton module that installs the Helpshift support SDK from a JSON config and opens its
 * conversation and FAQ screens for the current user. It also forwards push tokens and GCM messages
 * to Helpshift. initialize must succeed before the other methods are used. It sets the config
 * strings, installs the SDK and records the initialized state. Both screen methods rebuild the
 * user metadata on each call, so it reflects whoever is the current user at that moment.
 */
package com.obterex.sdk.helpshift;

import android.os.Bundle;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.google.android.gms.gcm.GcmListenerService;
import com.helpshift.Core;
import com.helpshift.support.Support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class ObterexHelpshift extends BaseModule {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ObterexHelpshift instance = new ObterexHelpshift();

    /**
     * Static config values, assigned only by the first successful initialize.
     */
    private static String hsAppId;
    private static String hsAppKey;
    private static String hsDomain;

    public static ObterexHelpshift getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject jsonConf) throws Exception {
        // Repeat calls do nothing. If a key is missing, getString throws JSONException and the
        // flag stays false, so a later call starts over.
        if(!isModuleInitialized()) {
            hsAppId = jsonConf.getString("helpshift_app_id");
            hsAppKey = jsonConf.getString("helpshift_app_key");
            hsDomain = jsonConf.getString("helpshift_domain");

            HashMap<String, Object> config = new HashMap<String, Object>();
            config.put("enableInAppNotification", true);

            // Core.init runs before Core.install; keep this order.
            initHelpshift();

            // Needs a current activity; the SDK is installed against its Application.
            Core.install(ContextUtils.getCurrentActivity().getApplication(), hsAppKey, hsDomain, hsAppId, config);

            Support.setSDKLanguage(Locale.getDefault().getLanguage());
            // Needs a current user; a null user would throw here before the module is marked
            // initialized.
            Support.setUserIdentifier(ContextUtils.getCurrentUser().getUid());

            // Set only after every step above has succeeded.
            moduleConfig = jsonConf;
            moduleInitialized = true;
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    /**
     * Initializes the Helpshift SDK.
     */
    public void initHelpshift() {
        Core.init(Support.getInstance());
    }

    /**
     * Tags are built in a fixed order: the language tag, then "Paid User", then "vip" plus the
     * level. For example, a paid user with VIP level "3" gets [langTag, "Paid User", "vip3"].
     * Profile values may be null if the user's game data was never updated.
     */
    private HashMap<String, String> getHelpshiftMetadata() {
        // Raw map: "hs-tags" holds a String[] rather than a String
        HashMap metaData = new HashMap();
        ArrayList<String> tags = new ArrayList<String>();
        UserInfo uInfo = ContextUtils.getCurrentUser();

        tags.add(RuntimeConstantsUtils.getLanguageTag());

        if (uInfo.isPaidUser()) {
            tags.add("Paid User");
        }

        if (uInfo.getVipLevel() != null) {
            tags.add("vip"+uInfo.getVipLevel());
        }

        metaData.put("Game ID", ContextUtils.getGameId());
        metaData.put("Obterex ID", uInfo.getUid());
        metaData.put("Game Server ID", uInfo.getGameServerId());
        metaData.put("Game User ID", uInfo.getGameUserId());
        metaData.put("Game User Name", uInfo.getGameUserName());
        metaData.put("Game User VIP Level", uInfo.getVipLevel());
        metaData.put("Game User Level", uInfo.getLevel());

        // Helpshift receives the tags as a String array under the "hs-tags" key.
        String[] tagsArr = tags.toArray(new String[tags.size()]);
        metaData.put("hs-tags", tagsArr);
        return metaData;
    }

    /**
     * Shows the Helpshift Conversation Screen.
     */
    public void showConversation() {
        HashMap<String, String> customMetaData = getHelpshiftMetadata();
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("requireEmail", true);
        config.put("hs-custom-metadata", customMetaData);
        config.put("showSearchOnNewConversation", true);

        Support.showConversation(ContextUtils.getCurrentActivity(), config);
    }

    /**
     * Shows the Helpshift FAQs Screen.
     */
    public void showFAQs() {
        HashMap<String, String> customMetaData = getHelpshiftMetadata();
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("requireEmail", true);
        // The contact option appears only after the user has viewed FAQs.
        config.put("enableContactUs", Support.EnableContactUs.AFTER_VIEWING_FAQS);
        config.put("showSearchOnNewConversation", true);
        config.put("hs-custom-metadata", customMetaData);

        Support.showFAQs(ContextUtils.getCurrentActivity(), config);
    }

    /**
     * @param bundle android Bundle from Google Play Sdk
     */
    public void registerDeviceToken(Bundle bundle) {
        // If the bundle has no "reg_id", getString returns null and that null is passed on.
        Core.registerDeviceToken(ContextUtils.getCurrentActivity(), bundle.getString("reg_id"));
    }

    /**
     * @param listenerService Instance of GcmListenerService
     * @param bundle android Bundle from Google Play Sdk
     */
    public void handlePush(GcmListenerService listenerService, Bundle bundle) {
        Core.handlePush(listenerService, bundle);
    }

}
