/*
 * Checks that starting the timer opens the update screen only once the installed version code has
 * changed: not on first install, not on a repeated start, and only once per new version.
 * startTimer() runs the timer for one second of looper time, then scans every activity it started.
 */
package info.telrerel.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateInfoTest {

    @Before
    public void setUp() throws Exception {
        AppStart.createProviders();
    }

    /** Starts the timer and returns the update screen's intent, or null if it did not start it. */
    private static Intent startTimer() {
        Activity t = Robolectric.buildActivity(CountTimer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drains the started-activity queue in order and returns the first intent aimed at
        // UpdateInfoActivity; intents without a component are skipped.
        for (Intent i; (i = shadowOf(t).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(UpdateInfoActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void updateScreenShowsOnceAfterAnUpdateAndNeverOnFirstInstall() {
        // Two starts on an unchanged version must not open the update screen.
        assertNull(startTimer());
        assertNull(startTimer());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Raises the installed version code to 60 in the package manager's mutable package info,
        // so the next start sees a newer version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 60;
        Intent intent = startTimer();
        assertNotNull(intent);
        UpdateInfoActivity u = Robolectric.buildActivity(UpdateInfoActivity.class, intent).setup().get();
        // The screen built from the returned intent must show this exact message, and its up arrow
        // closes it.
        assertEquals("The app was updated to version 1.5.6.", ((TextView) u.findViewById(R.id.txtUpdateInfo)).getText().toString());
        shadowOf(u).clickMenuItem(android.R.id.home);
        assertTrue(u.isFinishing());
        // Once shown for this version, the screen must not open again.
        assertNull(startTimer());
    }
}
