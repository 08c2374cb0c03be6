/*
 * Robolectric tests of the timer screen. start() builds a new activity each time and replaces ctl
 * and a, which every other helper then uses. The countdown's start and stop show up as
 * AlarmService intents, and keyVal() reads the seconds each start sends. away() stands in for
 * leaving the app: it pauses and stops the activity, moves the saved pause time back, then
 * restarts it. The tests cover the keypad, the countdown and alarm, the stopwatch, resuming after
 * time away, the menu and reward, the rate dialog, the launch flag and the notification
 * permission.
 */
package info.telrerel.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import info.telrerel.timer.db.CountTimerDB;
import info.telrerel.timer.service.AlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountTimerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Kept so that away() can drive the lifecycle of the current activity; each start() replaces
     * it.
     */
    private ActivityController<CountTimer> ctl;
    private CountTimer a;

    @Before
    public void setUp() throws Exception {
        AppStart.createProviders();
        // Granted up front, so the screen asks for nothing unless a test denies the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private void start() {
        // setup() runs the activity through create, start and resume before the test uses it.
        ctl = Robolectric.buildActivity(CountTimer.class).setup();
        a = ctl.get();
        // Robolectric leaves the window hidden, which would keep the chronometer from ticking.
        a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        idle(0);
    }

    /**
     * idle(0) runs only tasks already due, without moving the looper clock; larger values also
     * advance simulated time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the countdown's timer thread run in real time, then runs what it posted. */
    private void wait(int ms) throws InterruptedException {
        Thread.sleep(ms);
        // After the real sleep, this runs the ticks the timer thread posted to the main looper.
        idle(0);
    }

    private void click(int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    private String txt(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int keyVal() {
        // Takes one started-service intent off the queue, so each call reads a later start. With
        // nothing started, the call on null fails. The default -1 only shows when the extra is
        // missing.
        Intent i = shadowOf(a).getNextStartedService();
        assertEquals(AlarmService.class.getName(), i.getComponent().getClassName());
        return i.getIntExtra("key_val", -1);
    }

    private void back() {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    private SharedPreferences rate() {
        // The rate dialog's counters live in this separate file, not in the default preferences.
        return ctx.getSharedPreferences(CountTimer.PREF_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void keypadBuildsTheEntryAndKeepsIt() {
        start();
        // Digits shift in from the right: 1, 2 and 3 give 123, shown as 0:01:23.
        click(R.id.btn1, R.id.btn2, R.id.btn3);
        assertEquals("0:01:23", txt(R.id.txtVal));
        click(R.id.btnC);
        assertEquals("0:00:00", txt(R.id.txtVal));
        // btn00 appends two zeros, so 4 then 00 gives 400, shown as 0:04:00.
        click(R.id.btn4, R.id.btn00);
        assertEquals("0:04:00", txt(R.id.txtVal));
        // A freshly built activity shows the same entry, so the entry outlives the instance.
        start();
        assertEquals("0:04:00", txt(R.id.txtVal));
    }

    @Test
    public void keypadHoldsFiveDigitsDroppingTheOldest() {
        start();
        // Six digits go into five places and the oldest drops out: 123456 keeps 23456, shown as
        // 2:34:56.
        click(R.id.btnC, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6);
        assertEquals("2:34:56", txt(R.id.txtVal));
        // 00 shifts two more places: 23456 becomes 45600, shown as 4:56:00.
        click(R.id.btn00);
        assertEquals("4:56:00", txt(R.id.txtVal));
        // 1234 then 00 gives 123400; keeping five places leaves 23400, shown as 2:34:00.
        click(R.id.btnC, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn00);
        assertEquals("2:34:00", txt(R.id.txtVal));
    }

    @Test
    public void countdownRunsPausesResumesAndStopsTheAlarm() throws Exception {
        start();
        click(R.id.btnC, R.id.btn3, R.id.btnStartStop);
        // Start sends the alarm service the entry in seconds, 3 for "3", and the history table
        // gains a row with value "3".
        assertEquals(3, keyVal());
        Cursor c = new CountTimerDB(ctx, 2).query("history", null, null, null, null);
        assertTrue(c.moveToLast());
        assertEquals("3", c.getString(c.getColumnIndexOrThrow("value")));
        c.close();
        // The keypad is locked while the countdown runs.
        assertFalse(a.findViewById(R.id.btn1).isClickable());
        wait(1200);
        assertEquals(a.getString(R.string.sPause), txt(R.id.btnStartStop));
        click(R.id.btnStartStop);
        idle(0);
        String shown = txt(R.id.txtVal);
        // Pausing keeps a value below the entry, stops the service and unlocks the keypad.
        assertNotEquals("0:00:03", shown);
        assertNotNull(shadowOf(a).getNextStoppedService());
        assertTrue(a.findViewById(R.id.btn1).isClickable());
        wait(600);
        // The shown value stays the same through 600 ms of real time while paused.
        assertEquals(shown, txt(R.id.txtVal));
        click(R.id.btnStartStop);
        // With an entry under ten seconds, the last digit of the shown time is the seconds left.
        // The test allows the resumed service value to differ by one.
        assertEquals(Integer.parseInt(shown.substring(shown.length() - 1)), keyVal(), 1);
        // Polls up to 30 times, 200 ms apart, for about 6 s in all, until the button offers to
        // stop the alarm.
        for (int i = 0; i < 30 && !txt(R.id.btnStartStop).equals(a.getString(R.string.sStopAlarm)); i++) wait(200);
        assertEquals("0:00:00", txt(R.id.txtVal));
        assertEquals(a.getString(R.string.sStopAlarm), txt(R.id.btnStartStop));
        // Stopping the alarm stops the service and returns the screen to Start at 0:00:00 with the
        // keypad free.
        click(R.id.btnStartStop);
        assertNotNull(shadowOf(a).getNextStoppedService());
        assertEquals(a.getString(R.string.sStart), txt(R.id.btnStartStop));
        assertEquals("0:00:00", txt(R.id.txtVal));
        assertTrue(a.findViewById(R.id.btn1).isClickable());
    }

    @Test
    public void zeroEntryRunsTheStopwatch() {
        start();
        // A zero entry starts the stopwatch, with the chronometer shown, instead of a countdown.
        click(R.id.btnC, R.id.btnStartStop);
        assertEquals(View.VISIBLE, a.findViewById(R.id.chronometer).getVisibility());
        // The chronometer follows the looper's simulated clock, so idle(5000) reads as 00:05.
        idle(5000);
        assertEquals("00:05", txt(R.id.chronometer));
        click(R.id.btnStartStop);
        assertEquals(a.getString(R.string.sStart), txt(R.id.btnStartStop));
        idle(10000);
        click(R.id.btnStartStop);
        idle(2000);
        // The 10 s spent paused are not counted: 5 s before the pause plus 2 s after it gives
        // 00:07.
        assertEquals("00:07", txt(R.id.chronometer));
        // The stopwatch never starts the alarm service.
        assertNull(shadowOf(a).getNextStartedService());
        click(R.id.btnC);
        // C hides the chronometer and resets the entry.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.chronometer).getVisibility());
        assertEquals("0:00:00", txt(R.id.txtVal));
    }

    /**
     * Moves the saved pause time back by seconds times 1000 ms, so on restart the activity sees
     * that much more time away; away(300) subtracts 300000. The started services are cleared, so
     * keyVal() afterwards sees only the restart's service.
     */
    private void away(int seconds) {
        ctl.pause();
        idle(0);
        ctl.stop();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        String key = ctx.getString(R.string.pref_pause_date);
        // getLong falls back to 0 when nothing was saved at pause.
        p.edit().putLong(key, p.getLong(key, 0) - seconds * 1000L).commit();
        shadowOf(a).clearStartedServices();
        ctl.restart().resume();
        idle(0);
    }

    @Test
    public void comingBackRestoresTheCountdownLessTheTimeAway() throws Exception {
        start();
        // Entry 1000 means 0:10:00, which is 600 s; after 300 s away, about 300 s are left.
        click(R.id.btnC, R.id.btn1, R.id.btn0, R.id.btn0, R.id.btn0, R.id.btnStartStop);
        wait(300);
        away(300);
        int left = keyVal();
        assertEquals(300, left, 1);
        wait(300);
        // Formats the seconds left as m:ss; 300 becomes 0:05:00.
        assertEquals(String.format("0:%02d:%02d", left / 60, left % 60), txt(R.id.txtVal));
        // Pause and Start again carry on from the time left, not from the whole entry.
        click(R.id.btnStartStop, R.id.btnStartStop);
        assertEquals(left, keyVal(), 1);
    }

    @Test
    public void aResumedCountdownEndsOnTheStopAlarmButton() throws Exception {
        start();
        // A 3 s countdown less 1 s away leaves about 2 s, which run out during the 2 s wait below.
        click(R.id.btnC, R.id.btn3, R.id.btnStartStop);
        away(1);
        // The UI thread runs the ticks late, two or more at once, as when it is busy.
        wait(2000);
        assertEquals("0:00:00", txt(R.id.txtVal));
        assertEquals(a.getString(R.string.sStopAlarm), txt(R.id.btnStartStop));
    }

    @Test
    public void comingBackRestoresTheStopwatchAfterAClearedCountdownAndLaterCountdownsAndEndsFinishedOnes() throws Exception {
        start();
        click(R.id.btnC, R.id.btn9, R.id.btn0, R.id.btnStartStop);
        wait(1200);
        // Pauses the 90 s countdown, clears it and starts with a zero entry, so the stopwatch runs
        // from here.
        click(R.id.btnStartStop, R.id.btnC, R.id.btnStartStop);
        idle(5000);
        away(1000);
        // Minutes may go past 59: 16:45 gives 16 * 60 + 45 = 1005, which is the 5 s run plus 1000
        // s away.
        String[] shown = txt(R.id.chronometer).split(":");
        assertEquals(1005, Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]), 1);
        assertEquals(a.getString(R.string.sStop), txt(R.id.btnStartStop));
        // Entry 50 is 50 s; with 20 s away, about 30 s are left.
        click(R.id.btnC, R.id.btn5, R.id.btn0, R.id.btnStartStop);
        wait(300);
        away(20);
        assertEquals(30, keyVal(), 1);
        // A 5 s countdown with 20 s away has already ended: no service starts and the screen is
        // back at Start with the keypad free.
        click(R.id.btnC, R.id.btn5, R.id.btnStartStop);
        wait(300);
        away(20);
        assertNull(shadowOf(a).getNextStartedService());
        assertEquals(a.getString(R.string.sStart), txt(R.id.btnStartStop));
        assertTrue(a.findViewById(R.id.btn1).isClickable());
    }

    @Test
    public void menuOpensScreensAndTheRewardHidesAds() {
        // Colour preference "2" is saved before start(), and the test expects red SRC_IN tints on
        // the first two menu icons.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(ctx.getString(R.string.pref_color), "2").commit();
        start();
        // A MenuBuilder lets the test inflate and inspect the options menu directly.
        Menu m = new MenuBuilder(a);
        a.onCreateOptionsMenu(m);
        PorterDuffColorFilter tint = new PorterDuffColorFilter(ctx.getColor(R.color.colorFontRed), PorterDuff.Mode.SRC_IN);
        assertEquals(tint, m.getItem(0).getIcon().getColorFilter());
        assertEquals(tint, m.getItem(1).getIcon().getColorFilter());
        int[] items = {R.id.action_history, R.id.action_settings, R.id.action_get_full};
        Class<?>[] screens = {CountTimerHistory.class, SettingsActivity.class, BillingActivity.class};
        // Each menu item must start its own screen; getNextStartedActivity takes one intent per
        // item.
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(a.isFinishing());
        a.onPrepareOptionsMenu(m);
        assertTrue(m.findItem(R.id.action_reward).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ad).getVisibility());
        shadowOf(a).clickMenuItem(R.id.action_reward);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(View.GONE, a.findViewById(R.id.ad).getVisibility());
        a.onPrepareOptionsMenu(m);
        assertFalse(m.findItem(R.id.action_reward).isEnabled());
    }

    /**
     * Saves the launch count, builds the screen and presses back. It returns the latest dialog,
     * which is null when none has been shown.
     */
    private AlertDialog rateDialogOnBack(int launches) {
        rate().edit().putInt("rta_launch_times", launches).commit();
        start();
        back();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rateDialogYesOpensTheStorePage() {
        // Ten launches bring up the dialog. Yes opens app_url followed by the package name,
        // records the opt-out and finishes.
        rateDialogOnBack(10).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(ctx.getString(R.string.app_url) + ctx.getPackageName(), i.getDataString());
        assertTrue(rate().getBoolean("rta_opt_out", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateDialogLaterRestartsTheCountAndNoOptsOutForGood() {
        // Nine launches show no dialog, and back simply finishes.
        assertNull(rateDialogOnBack(9));
        assertTrue(a.isFinishing());
        // "Later" removes the launch count, so counting starts over.
        rateDialogOnBack(10).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertFalse(rate().contains("rta_launch_times"));
        rateDialogOnBack(10).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(rate().getBoolean("rta_opt_out", false));
        // Clearing Robolectric's record of dialogs means the null below reflects only this launch:
        // after opting out, even 30 launches show no dialog.
        ShadowAlertDialog.reset();
        assertNull(rateDialogOnBack(30));
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFinishesAndClearsTheLaunchFlag() {
        start();
        // The flag is true while the screen runs and false once back has finished it.
        SharedPreferences flag = ctx.getSharedPreferences("starting_flg", Context.MODE_PRIVATE);
        assertTrue(flag.getBoolean("starting_flg", false));
        back();
        assertTrue(a.isFinishing());
        assertFalse(flag.getBoolean("starting_flg", true));
    }

    @Test
    public void notificationPermissionIsAskedForOnlyWhenMissing() {
        start();
        assertNull(shadowOf(a).getLastRequestedPermission());
        // After the permission is denied, a new screen requests exactly POST_NOTIFICATIONS.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        start();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }
}
