/*
 * Robolectric tests of the history screen, fed through the real timer screen. count() clears the
 * keypad, types the digits and then starts and pauses the countdown, which the test expects to
 * leave one history row. The history activity is then opened to check the row order and that a
 * tapped row reopens the timer with its value. It also checks the clear menu item, the cap of
 * fifty newest rows, and that back and up both open the timer and finish the history screen.
 */
package info.telrerel.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.telrerel.timer.db.CountTimerDB;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountTimerHistoryTest {

    @Before
    public void setUp() throws Exception {
        AppStart.createProviders();
    }

    /**
     * Each screen is built from an ACTION_VIEW intent. idleFor moves the paused main looper on by
     * 300 ms and runs what falls due, so delayed work from creation has run before the caller
     * looks.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        T a = Robolectric.buildActivity(cls, new Intent(Intent.ACTION_VIEW)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return a;
    }

    /**
     * The first click starts the countdown and the second pauses it. The idle after each click
     * lets that click's posted work finish before the next one.
     */
    private static void startPause(CountTimer t) {
        for (int i = 0; i < 2; i++) {
            t.findViewById(R.id.btnStartStop).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private static void count(String digits) {
        CountTimer t = open(CountTimer.class);
        t.findViewById(R.id.btnC).performClick();
        for (char c : digits.toCharArray()) {
            // Each character maps to the view id "btn" plus that character. For example, "130"
            // presses btn1, btn3 and btn0, which the test expects to show as 0:01:30. Only digit
            // characters have such keys.
            t.findViewById(t.getResources().getIdentifier("btn" + c, "id", t.getPackageName())).performClick();
        }
        startPause(t);
    }

    private static ListView list(Activity h) {
        return h.findViewById(R.id.listView);
    }

    private static String row(ListView list, int i) {
        // getView with a null convertView builds a new row view, and the text is read from its
        // text1 child.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    private static void assertOpened(Activity from, Class<?> to) {
        // getNextStartedActivity takes the intent off the queue; if nothing was started, the call
        // on null fails the test.
        assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void historyListsTapsAndClears() {
        count("130");
        count("10005");
        CountTimerHistory h = open(CountTimerHistory.class);
        // Newest first: "10005" was counted after "130", so 1:00:05 is row 0 and 0:01:30 is row 1.
        assertEquals(2, list(h).getAdapter().getCount());
        assertEquals("1:00:05", row(list(h), 0));
        assertEquals("0:01:30", row(list(h), 1));
        shadowOf(list(h)).performItemClick(1);
        assertOpened(h, CountTimer.class);
        // A new timer screen is opened to see the value the row tap handed over.
        CountTimer t = open(CountTimer.class);
        assertEquals("0:01:30", ((TextView) t.findViewById(R.id.txtVal)).getText().toString());
        startPause(t);
        h = open(CountTimerHistory.class);
        // Counting 0:01:30 a second time still leaves two rows, so the test expects a repeated
        // value not to add a row.
        assertEquals(2, list(h).getAdapter().getCount());
        shadowOf(h).clickMenuItem(R.id.action_clear);
        assertEquals(0, list(h).getAdapter().getCount());
        // A newly built screen also shows no rows, so the clear reached the stored history and not
        // just the adapter.
        assertEquals(0, list(open(CountTimerHistory.class)).getAdapter().getCount());
    }

    @Test
    public void keepsFiftyNewestAndBackAndUpReturnToTimer() {
        // Writes 55 rows straight into the history table, without the timer screen. The values are
        // seconds as strings from "1" to "55", and "55" shows as 0:00:55.
        CountTimerDB db = new CountTimerDB(RuntimeEnvironment.getApplication(), 2);
        for (int i = 1; i <= 55; i++) {
            ContentValues cv = new ContentValues();
            cv.put("value", String.valueOf(i));
            db.insert("history", cv);
        }
        CountTimerHistory h = open(CountTimerHistory.class);
        // Only 50 of the 55 rows are listed, newest first: row 0 is 55 and row 49 is 6, so rows 1
        // to 5 are left out.
        assertEquals(50, list(h).getAdapter().getCount());
        assertEquals("0:00:55", row(list(h), 0));
        assertEquals("0:00:06", row(list(h), 49));
        h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpened(h, CountTimer.class);
        h = open(CountTimerHistory.class);
        // android.R.id.home is the action bar's up item.
        shadowOf(h).clickMenuItem(android.R.id.home);
        assertOpened(h, CountTimer.class);
    }
}
