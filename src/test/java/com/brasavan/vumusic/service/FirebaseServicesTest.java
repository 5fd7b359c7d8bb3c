/*
 * Creates each messaging service with Robolectric and calls its callbacks directly. An incoming
 * message should post a notification only when it carries a title and body. A token refresh should
 * log the new token.
 */
package com.brasavan.vumusic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.ui.activity.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FirebaseServicesTest extends Phone {

    @Test
    public void pushMessageShowsANotificationThatOpensTheMainScreen() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        service.onMessageReceived(new RemoteMessage("sender")); // data only: nothing to show
        assertEquals(0, notifications.size());
        service.onMessageReceived(new RemoteMessage("sender", "New songs", "Ten new albums"));
        // The first notification posted; its title, text and tap intent are read back through
        // shadows.
        Notification n = notifications.getNotification(0);
        assertEquals("New songs", shadowOf(n).getContentTitle().toString());
        assertEquals("Ten new albums", shadowOf(n).getContentText().toString());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tokenRefreshIsLogged() {
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The tag is the service's class name cut to 23 characters, the longest Log tag older
        // Android releases accept. get(0) is the first message under that tag.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("FirebaseInstanceIDServi").get(0).msg);
    }
}
