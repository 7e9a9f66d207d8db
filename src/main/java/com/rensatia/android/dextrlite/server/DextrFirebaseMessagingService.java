/*
 * Receives Firebase Cloud Messaging messages and routes each data payload by key. A
 * "notificationMessage" value is shown as a system notification that opens the settings screen.
 * Otherwise a "pushNotificationAd" value is wrapped in an ad rule and handed to the shared ad
 * manager. A payload carrying both keys takes only the notification path, and a notification
 * payload is only logged.
 */
package com.rensatia.android.dextrlite.server;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.ad.AdRule;
import com.rensatia.android.dextrlite.settings.DexterIMESettings;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class DextrFirebaseMessagingService extends FirebaseMessagingService {

    public static String logTag = "DextrFbInstMsgService";
    public static String keyNotificationMessage = "notificationMessage";
    public static String keyPushNotificationAd = "pushNotificationAd";
    public static String notificationTitle = "Dextr Keypad Notification";

    /**
     * Called when the server drops pending messages for this device; nothing is resynchronised
     * here, so those messages are simply lost.
     */
    @Override
    public void onDeletedMessages(){
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(logTag, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(logTag, "Message data payload: " + remoteMessage.getData());

            String notificationMsg = remoteMessage.getData().get(keyNotificationMessage);
            String pushNotificationAd = remoteMessage.getData().get(keyPushNotificationAd);
            // Because of the else-if, a payload holding neither key, or only other keys, is logged
            // and otherwise ignored.
            if(notificationMsg != null) {
                // It is a notification message
                handleNotificationMessage(notificationMsg);
            } else
            if(pushNotificationAd != null) {
                // It is a push notification
                handlePushNotification(pushNotificationAd);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void handleNotificationMessage(String msg) {
        Log.d(logTag, "Handled Notification Message.");

        showNotification(msg);
    }

    private void handlePushNotification(String msg) {
        Log.d(logTag, "Handled Push Notification Message.");

        // The pushed text becomes the rule's message, with rank and count both fixed at 1, so
        // every pushed ad is requested with the same settings.
        AdRule adRule = new AdRule();
        adRule.setRank(1);
        adRule.setCount(1);
        adRule.setMessage(msg);
        AdManager.getInstance().requestAd(adRule);
    }

    private void showNotification(String message) {

        // CLEAR_TOP brings an existing settings activity forward and finishes the activities above
        // it, instead of stacking another copy.
        Intent intent = new Intent(this, DexterIMESettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once, and FLAG_IMMUTABLE stops the
        // system or other apps from filling in the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(notificationTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification uses id 0, so a new message replaces the one already shown instead of
        // adding a second one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
