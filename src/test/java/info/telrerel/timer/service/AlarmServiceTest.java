/*
 * Checks AlarmService's countdown. Started with key_val seconds, it counts down on its own thread.
 * At zero it plays the chosen sound or vibrates, and posts a timer notification only if
 * notifications are permitted. Destroying the service releases the player, stops vibration and
 * removes that notification. Tests wait in real time with Thread.sleep so the timer thread
 * advances, then idle the main looper to run what it posted.
 */
package info.telrerel.timer.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import info.telrerel.timer.R;
import info.telrerel.timer.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager nm;
    private Vibrator vibrator;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The media player shadow needs media info for each data source; registering the default
        // ringtone lets its player prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(app.getString(R.string.default_ringtone))),
                new ShadowMediaPlayer.MediaInfo());
        nm = app.getSystemService(NotificationManager.class);
        vibrator = app.getSystemService(Vibrator.class);
    }

    private ServiceController<AlarmService> run(int seconds) throws InterruptedException {
        // Starts the service with key_val seconds and start id 1, then waits the countdown plus
        // 200 ms, e.g. run(1) sleeps 1200 ms.
        ServiceController<AlarmService> c = Robolectric.buildService(AlarmService.class,
                new Intent().putExtra("key_val", seconds)).create().startCommand(0, 1);
        pass(seconds * 1000L + 200);
        return c;
    }

    /** Lets the service's timer thread run for ms, then runs what it posted to the main looper. */
    private void pass(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> channels() {
        List<String> ids = new ArrayList<>();
        // Collects the channel id of every notification currently posted.
        for (Notification n : shadowOf(nm).getAllNotifications()) ids.add(n.getChannelId());
        return ids;
    }

    private void noSound() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_alarm), "").commit();
    }

    @Test
    public void alarmSoundsAndNotifiesAfterKeyValSeconds() throws Exception {
        ServiceController<AlarmService> c = run(1);
        // The service must run in the foreground with notification id 10, and post a notification
        // on the timer channel.
        assertEquals(10, shadowOf(c.get()).getLastForegroundNotificationId());
        assertTrue(channels().contains(Constants.sTimer));
        // Reads the service's private mediaPlayer field, so the test can check that the player is
        // playing and, after destroy, that it has reached END.
        MediaPlayer player = ReflectionHelpers.getField(c.get(), "mediaPlayer");
        assertTrue(player.isPlaying());
        c.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(channels().contains(Constants.sTimer));
    }

    @Test
    public void withNoSoundItVibratesUntilStoppedAndNotifiesOnlyWithPermission() throws Exception {
        noSound();
        // Without notification permission it still vibrates but posts no timer notification.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ServiceController<AlarmService> c = run(1);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertFalse(channels().contains(Constants.sTimer));
        c.destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aSecondStartCancelsTheCountdownAndAThirdRunsItAfreshFromTheStart() throws Exception {
        noSound();
        // A 2-second countdown. A second start after 1 s cancels it, so nothing fires at 2.2 s. A
        // third start begins again from 2 s: nothing at 1.2 s after it, vibration by 2.2 s after
        // it.
        ServiceController<AlarmService> c = Robolectric.buildService(AlarmService.class,
                new Intent().putExtra("key_val", 2)).create().startCommand(0, 1);
        pass(1000);
        c.startCommand(0, 2);
        pass(1200);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(channels().contains(Constants.sTimer));
        c.startCommand(0, 3);
        pass(1200);
        assertFalse(shadowOf(vibrator).isVibrating());
        pass(1000);
        assertTrue(shadowOf(vibrator).isVibrating());
        c.destroy();
    }

    @Test
    public void theAlarmNotifiesOnceAtZero() throws Exception {
        ServiceController<AlarmService> c = Robolectric.buildService(AlarmService.class,
                new Intent().putExtra("key_val", 1)).create().startCommand(0, 1);
        // Polls in 100 ms steps, at most 20 times, until the timer notification appears. It then
        // cancels all notifications and waits another second to check that it is not posted again.
        for (int i = 0; i < 20 && !channels().contains(Constants.sTimer); i++) {
            pass(100);
        }
        nm.cancelAll();
        pass(1000);
        assertFalse(channels().contains(Constants.sTimer));
        c.destroy();
    }

    @Test
    public void aSoundThatCannotBeLoadedVibratesInstead() throws Exception {
        String gone = "content://media/internal/audio/media/9";
        // As on a device, a player with no source refuses prepare().
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_alarm), gone).commit();
        ServiceController<AlarmService> c = run(1);
        assertTrue(shadowOf(vibrator).isVibrating());
        c.destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void theSystemDoesNotRestartItWithoutItsCountdown() {
        ServiceController<AlarmService> c = Robolectric.buildService(AlarmService.class).create();
        // START_NOT_STICKY means the system will not restart the service without the intent that
        // carried its countdown.
        assertEquals(Service.START_NOT_STICKY, c.get().onStartCommand(new Intent().putExtra("key_val", 60), 0, 1));
        c.destroy();
    }
}
