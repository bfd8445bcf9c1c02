/*
 * Receives GCM messages. It stores any campaign id on the helper singleton. Messages whose origin
 * is "helpshift" go by reflection to the Helpshift module. Any other message becomes a
 * notification, shown only while the app is not in the foreground. Tapping the notification opens
 * the app's launch activity with GCM_PUSH_ACTION, which ObterexGcmHelper.onStart detects and
 * reports as an open.
 */
package com.obterex.sdk.caffeine.gcm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Calendar;

public class ObterexGcmListenerService extends GcmListenerService {


    private static final String LOG_TAG = ObterexGcmListenerService.class.getSimpleName();

    private static final long[] VIBRATE_PATTERN = {500};
    private static final int REQUEST_CODE = 0;
    private String campaignId;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(LOG_TAG, "onMessageReceived data = " + data.toString());

        String message = data.getString("message");
        // The helper's campaign id is overwritten only when the message carries one; a message
        // without one leaves the previous id in place.
        campaignId = data.getString("campaign_id");
        if (null != campaignId) {
            Log.d(LOG_TAG, "ObterexGcmListenerService onMessageReceived Campaign_id: " + campaignId);
            ObterexGcmHelper.getInstance().campaignId = campaignId;
        }

        Log.d(LOG_TAG, "From: " + from);
        Log.d(LOG_TAG, "Message: " + message);

        String pushOrigin = data.getString("origin");
        if(pushOrigin != null && pushOrigin.equals("helpshift")) {
            try {
                // Any failure in either reflective call is printed and ignored. A helpshift
                // message then returns in every case, so it never produces a notification here.
                ReflectionUtils.invokeInstanceMethod("com.obterex.sdk.helpshift.ObterexHelpshift", "initHelpshift", null, new Object[]{});

                ReflectionUtils.invokeInstanceMethod("com.obterex.sdk.helpshift.ObterexHelpshift", "handlePush", new Class[]{GcmListenerService.class, Bundle.class}, new Object[]{this, data});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        sendNotification(message);
    }


    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        PackageManager packageManager = getPackageManager();

        //判断当前app是否处于前台
        boolean isAppInForeground = false;
        try {
            // If the foreground check throws, the flag stays false and a notification is shown.
            isAppInForeground = ContextUtils.getIsAppInForeground();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d(LOG_TAG, "isAppInForeground: " + isAppInForeground + ", don't show notification");
            if (isAppInForeground == false) {
                // getLaunchIntentForPackage returns null when the package has no launch activity.
                // The resulting exception is caught below, and no notification is posted.
                Intent intent = packageManager.getLaunchIntentForPackage(getPackageName())
                        .setAction(ObterexGcmHelper.GCM_PUSH_ACTION);
                // Request code 0: every notification shares this pending intent, and each may use it.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                int smallIcon = this.getApplicationInfo().icon;
                String title;
                int labelRes = this.getApplicationInfo().labelRes;
                // A label resource id of 0 means the label is a plain string, so the package
                // manager resolves it; a positive id is loaded as a resource.
                if (labelRes == 0) {
                    title = packageManager.getApplicationLabel(this.getApplicationInfo()).toString();
                } else if (labelRes > 0) {
                    title = this.getString(labelRes);
                } else {
                    title = "GCM Message";
                }

                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setWhen(System.currentTimeMillis())
                        .setSound(uri)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent);

                if (ObterexGcmHelper.getInstance().isEnableVibrate()) {
                    // Vibration is added only if VIBRATE is among the permissions requested in the
                    // app's manifest.
                    PackageInfo pinfo = packageManager.getPackageInfo(getPackageName(),PackageManager.GET_PERMISSIONS);
                    String[] permissions = pinfo.requestedPermissions;//获取到所有的权限 ;判断权限
                    if (permissions != null) {
                        for (String p : permissions) {
                            if (p.equals(Manifest.permission.VIBRATE)) {
                                notificationBuilder.setVibrate(VIBRATE_PATTERN);
                            }
                        }
                    }
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Milliseconds truncated to int give each notification a new id, so it does not
                // replace earlier ones. Two messages within the same millisecond would share an
                // id.
                int notificationId = (int) Calendar.getInstance().getTimeInMillis();
                notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
