/*
 * Checks the messaging service by starting it with a message intent. A message carrying
 * gcm.notification.body must show exactly one notification whose text is that body and whose tap
 * opens CountTimer. A message carrying only data must show nothing.
 */
package info.telrerel.timer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import info.telrerel.timer.CountTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CountTimerMessagingServiceTest {

    private ShadowNotificationManager receive(Intent message) {
        // The service is created and handed the message as a start command. The application's
        // notification manager shadow is returned, so the test can inspect what was posted.
        Robolectric.buildService(CountTimerMessagingService.class, message).create().startCommand(0, 1);
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void notificationMessageIsShownAndOpensTimer() {
        ShadowNotificationManager nm = receive(new Intent().putExtra("gcm.notification.body", "Hello"));
        assertEquals(1, nm.size());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(CountTimer.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        assertTrue(receive(new Intent().putExtra("key", "value")).getAllNotifications().isEmpty());
    }
}
