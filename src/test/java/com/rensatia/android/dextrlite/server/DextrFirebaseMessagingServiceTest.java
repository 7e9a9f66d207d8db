/*
 * Checks under Robolectric that a data message handed to the messaging service posts a
 * notification. The notification must show the message's notificationMessage text, and tapping it
 * must open the DexterIMESettings screen.
 */
package com.rensatia.android.dextrlite.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.rensatia.android.dextrlite.settings.DexterIMESettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DextrFirebaseMessagingServiceTest {

    @Test
    public void dataMessagePostsANotificationThatOpensSettings() {
        DextrFirebaseMessagingService service = Robolectric.buildService(DextrFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        // The bundle imitates the raw extras of a topic message: "from" names the topic sender,
        // and "notificationMessage" is the field whose text the notification is expected to show.
        data.putString("from", "/topics/all");
        data.putString("notificationMessage", "New dictionaries are ready");

        service.onMessageReceived(new RemoteMessage(data));

        // Robolectric's shadow NotificationManager records posted notifications by id, so the
        // service has to post this one under id 0 for the lookup to find it.
        Notification notification = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("New dictionaries are ready", shadowOf(notification).getContentText());
        // The content intent is a PendingIntent, and its shadow exposes the Intent it wraps, which
        // lets the target activity's class name be compared.
        assertEquals(DexterIMESettings.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
