/*
 * Robolectric tests of the settings screen. setUp creates the manifest providers and fakes the
 * device's sounds: any source opens in the player, and the media provider answers every query with
 * one row named "Bell". It then opens the settings screen and keeps its fragment and the default
 * preferences. The tests cover the alarm sound picker and its results, the font choice as seen on
 * other screens, the vibration toggle, the support mail and the about and colour entries. They
 * also cover a saved sound that no longer plays, and back and up.
 */
package info.telrerel.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import info.telrerel.timer.util.Constants;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The sound that the fake media provider names "Bell".
     */
    private static final Uri BELL = Uri.parse("content://media/internal/audio/media/7");
    private SettingsActivity act;
    private PreferenceFragmentCompat frag;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppStart.createProviders();
        // The device's sounds: the player opens any source, the media store names id 7 "Bell".
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                // The cursor takes whatever projection the query asks for. Only the second column
                // is filled, so the query must ask for at least two columns; the other cells stay
                // null.
                MatrixCursor c = new MatrixCursor(p);
                Object[] row = new Object[p.length];
                row[1] = "Bell";
                c.addRow(row);
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        act = open(SettingsActivity.class);
        // The preferences fragment is hosted in the R.id.settings container.
        frag = (PreferenceFragmentCompat) act.getSupportFragmentManager().findFragmentById(R.id.settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(act);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static <T extends Activity> T open(Class<T> cls) {
        T a = Robolectric.buildActivity(cls, new Intent(Intent.ACTION_VIEW)).setup().get();
        idle();
        return a;
    }

    /**
     * Clicks the preference by its key. The idle after it lets the dialog or activity it posts
     * appear before the caller looks.
     */
    private Preference click(String key) {
        Preference p = frag.findPreference(key);
        p.performClick();
        idle();
        return p;
    }

    /**
     * Takes the next started activity off the queue, so each call sees a newer one.
     */
    private Intent next() {
        return shadowOf(act).getNextStartedActivity();
    }

    private void pickSound(int result, Intent data) {
        click("pref_alarm");
        Intent picker = next();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Hands the result to the settings screen as if the ringtone picker had answered.
        shadowOf(act).receiveResult(picker, result, data);
        idle();
    }

    @Test
    public void settings() {
        pickSound(Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, BELL));
        // The picked URI is saved as a string, and the summary takes its name, "Bell", from the
        // fake provider.
        assertEquals(BELL.toString(), prefs.getString("pref_alarm", null));
        assertEquals("Bell", frag.findPreference("pref_alarm").getSummary());

        Preference font = click("pref_font");
        // Picks list item 3 in the font dialog. The test expects "Serif bold", with bold text on
        // newly built timer and about screens.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
        idle();
        assertEquals("Serif bold", font.getSummary());
        assertEquals(Typeface.BOLD, ((TextView) open(CountTimer.class).findViewById(R.id.txtVal)).getTypeface().getStyle());
        assertEquals(Typeface.BOLD, ((TextView) open(CountTimerAbout.class).findViewById(R.id.txtAppName)).getTypeface().getStyle());

        CountTimer timer = open(CountTimer.class);
        Vibrator vibrator = timer.getSystemService(Vibrator.class);
        timer.findViewById(R.id.btn1).performClick();
        // With the default settings, a keypad press vibrates.
        assertTrue(shadowOf(vibrator).isVibrating());
        idle();
        // Clicking the vibration preference turns it off, so a press on a newly built timer does
        // not vibrate.
        click("pref_vib");
        open(CountTimer.class).findViewById(R.id.btn1).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());

        click("contact");
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes to the address list in Constants.SUPPORT_MAIL.
        assertEquals(Arrays.asList(Constants.SUPPORT_MAIL), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must hold the app version, the Android release and the default locale; the body
        // is printed if a check fails.
        for (String s : new String[] {"Ver1.5.6", "Android" + Build.VERSION.RELEASE, Locale.getDefault().toString()}) {
            assertTrue(body, body.contains(s));
        }

        // The about entry shows the version as its summary and opens the about screen.
        assertEquals("Ver1.5.6", click("pref_about").getSummary());
        assertEquals(CountTimerAbout.class.getName(), next().getComponent().getClassName());

        click("pref_color");
        // The colour entry opens the theme list and finishes the settings screen.
        assertEquals(ThemeListActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void onlyAPickedSoundReplacesTheSavedOneAndSilentSavesNoSound() {
        pickSound(Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, BELL));
        // A RESULT_OK with no data and a cancelled result both leave the saved sound as it was.
        pickSound(Activity.RESULT_OK, null);
        pickSound(Activity.RESULT_CANCELED, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/8")));
        assertEquals(BELL.toString(), prefs.getString("pref_alarm", null));
        assertEquals("Bell", frag.findPreference("pref_alarm").getSummary());
        // The picker's silent entry answers with a null URI: no sound, so the alarm vibrates.
        pickSound(Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
        // The silent choice is saved as an empty string.
        assertEquals("", prefs.getString("pref_alarm", null));
        // Opening the screen again with the empty value saved must not fail.
        open(SettingsActivity.class);
    }

    @Test
    public void aSavedSoundThatNoLongerResolvesStillOpensTheSettings() {
        Uri gone = Uri.parse("content://media/internal/audio/media/9");
        // The player throws IOException for this URI, so the saved sound can no longer be played.
        ShadowMediaPlayer.addException(DataSource.toDataSource(act, gone), new IOException());
        prefs.edit().putString("pref_alarm", gone.toString()).commit();
        act = open(SettingsActivity.class);
        frag = (PreferenceFragmentCompat) act.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The screen still opens, just with no summary for the sound.
        assertNull(frag.findPreference("pref_alarm").getSummary());
    }

    @Test
    public void backAndUpReturnToTimer() {
        // Back and up both open the timer screen and finish the settings screen.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CountTimer.class.getName(), next().getComponent().getClassName());
        assertTrue(act.isFinishing());
        act = open(SettingsActivity.class);
        shadowOf(act).clickMenuItem(android.R.id.home);
        assertEquals(CountTimer.class.getName(), next().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
