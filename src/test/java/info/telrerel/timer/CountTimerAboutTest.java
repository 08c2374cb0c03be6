/*
 * Robolectric test of the about screen. Before each test it creates the manifest's providers and
 * saves colour preference "2" and font preference "7". It then builds the activity and checks the
 * texts, the colours, the background and the typeface. Finally it checks that a tap on the base
 * layout or the back key finishes the screen.
 */
package info.telrerel.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CountTimerAboutTest {

    @Before
    public void setUp() throws Exception {
        AppStart.createProviders();
        // commit() writes synchronously, so both values are saved before open() builds the
        // activity that reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_color", "2").putString("pref_font", "7").commit();
    }

    private static CountTimerAbout open() {
        CountTimerAbout a = Robolectric.buildActivity(CountTimerAbout.class).setup().get();
        // Runs the tasks already queued on the paused main looper, so anything posted while the
        // screen was created has run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static TextView text(CountTimerAbout a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void aboutShowsAppAndClosesOnTapOrBack() {
        CountTimerAbout a = open();
        // The test expects colour preference "2" to select the red resources for both the text
        // colour and the background.
        int font = ContextCompat.getColor(a, R.color.colorFontRed);
        assertEquals("Timer", text(a, R.id.txtAppName).getText().toString());
        assertEquals("Ver1.5.6", text(a, R.id.txtVersion).getText().toString());
        // The expected year comes from the running clock, so this check does not depend on a fixed
        // end year.
        assertEquals("Copyright © 2012-" + Calendar.getInstance().get(Calendar.YEAR), text(a, R.id.txtCopy).getText().toString());
        for (int id : new int[] {R.id.txtAppName, R.id.txtVersion, R.id.txtCopy, R.id.txtMade}) {
            assertEquals(font, text(a, id).getCurrentTextColor());
        }
        assertEquals(ContextCompat.getColor(a, R.color.colorPrimaryDarkRed),
                ((ColorDrawable) a.findViewById(R.id.lnearBase).getBackground()).getColor());
        // assertSame: with font preference "7", the test expects the shared MONOSPACE instance
        // itself.
        assertSame(Typeface.MONOSPACE, text(a, R.id.txtAppName).getTypeface());
        a.findViewById(R.id.lnearBase).performClick();
        assertTrue(a.isFinishing());
        // A fresh activity is needed because the first one is already finishing after the tap.
        a = open();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
