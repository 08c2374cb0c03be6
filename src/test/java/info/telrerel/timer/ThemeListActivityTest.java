/*
 * Checks the theme picker. It lists ten cards, and clicking one stores the card's index as
 * pref_color and recolours the picker's action bar at once. Back and up lead to settings, and each
 * picked theme's primary colour must reach every screen in SCREENS. The action bar colour is read
 * through reflection from its container's background, and the colour of other screens by resolving
 * colorPrimary in their theme.
 */
package info.telrerel.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import info.telrerel.timer.util.ThemeCardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThemeListActivityTest {
    /**
     * Every activity whose theme must follow the picked card; the array is built raw because Java
     * cannot create a generic array, hence the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] SCREENS = new Class[] {CountTimer.class, CountTimerHistory.class,
            SettingsActivity.class, ThemeListActivity.class, CountTimerAbout.class, UpdateInfoActivity.class};

    @Before
    public void setUp() throws Exception {
        AppStart.createProviders();
        // Gives every data source empty media info, so screens that set up a MediaPlayer do not
        // fail on sources the shadow does not know.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // Runs 300 ms of looper time, so tasks posted with short delays during setup also run
        // before the test looks.
        T a = Robolectric.buildActivity(cls, new Intent(Intent.ACTION_VIEW)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return a;
    }

    private static void assertOpened(Activity from, Class<?> to) {
        assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    private static int barColor(Activity a) {
        View bar = a.findViewById(androidx.appcompat.R.id.action_bar_container);
        // Reads the container's private mBackground; the cast fails if that background is not a
        // plain ColorDrawable.
        return ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor();
    }

    @Test
    public void themeList() {
        ThemeListActivity a = open(ThemeListActivity.class);
        ListView list = a.findViewById(R.id.listView);
        assertEquals(10, list.getAdapter().getCount());
        // Position 4 must store "4" and turn the bar to colorPrimaryBlue.
        shadowOf(list).performItemClick(4);
        int blue = ContextCompat.getColor(a, R.color.colorPrimaryBlue);
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(a).getString("pref_color", null));
        assertEquals(blue, barColor(a));

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpened(a, SettingsActivity.class);
        a = open(ThemeListActivity.class);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertOpened(a, SettingsActivity.class);
    }

    @Test
    public void eachCardAppliesItsOwnThemeEverywhere() {
        // A fresh picker is opened for each of the ten positions, and the expected colour comes
        // from the card's own getColorPrimary(), so the test does not repeat the theme table.
        for (int i = 0; i < 10; i++) {
            ThemeListActivity a = open(ThemeListActivity.class);
            ListView list = a.findViewById(R.id.listView);
            ThemeCardItem card = (ThemeCardItem) list.getAdapter().getItem(i);
            int primary = ContextCompat.getColor(a, card.getColorPrimary());
            shadowOf(list).performItemClick(i);
            assertEquals(primary, barColor(a));
            for (Class<? extends Activity> cls : SCREENS) {
                Activity s = open(cls);
                TypedValue v = new TypedValue();
                s.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, v, true);
                // The message names the screen and the card index, so a failure shows which pair
                // broke.
                assertEquals(cls.getName() + " " + i, primary, v.data);
                // The settings screen must also show the card's second text line as the summary of
                // pref_color.
                if (s instanceof SettingsActivity) {
                    PreferenceFragmentCompat f = (PreferenceFragmentCompat) ((SettingsActivity) s).getSupportFragmentManager().findFragmentById(R.id.settings);
                    assertEquals(card.getText2(), f.findPreference("pref_color").getSummary());
                }
            }
        }
    }
}
