/*
 * Robolectric tests that open five screens in turn and record which ad views each one ends up
 * showing. Each case changes the Remote Config settings, the SIM country, the purchase flag or a
 * reward. shown builds every screen, drains the main looper, and joins one field per screen with
 * '|'. collect walks each view tree, looking for views from the com.google.android.gms.ads,
 * com.facebook.ads and com.socdm packages or the app's own view package.
 */
package info.telrerel.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import info.telrerel.timer.util.RewardManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final List<Class<? extends Activity>> SCREENS = List.of(CountTimer.class,
            CountTimerHistory.class, SettingsActivity.class, ThemeListActivity.class, CountTimerAbout.class);
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        AppStart.createProviders();
        ctx = RuntimeEnvironment.getApplication();
        // The device's alarm sound, which the settings screen names.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(ctx.getString(R.string.default_ringtone))),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A US SIM is outside Common's GDPR list, so each test starts in the non-GDPR case.
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
    }

    private void config(String network, boolean five) {
        Map<String, Object> values = new HashMap<>();
        // All values are strings. Remote Config converts them when they are read as a boolean or a
        // long. banner_adg holds a JSON document whose items.android flag is the five argument.
        values.put("banner_enabled", "true");
        values.put("ad_network", network);
        values.put("banner_adg", "{\"result\":\"ok\",\"items\":{\"android\":" + five + "}}");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /** What each screen shows in its ad areas ("non": a layout without them), e.g. "gms.AdView|non|||". */
    private String shown() {
        StringBuilder sb = new StringBuilder();
        for (Class<? extends Activity> cls : SCREENS) {
            // setup() takes each activity through create, start, resume and becoming visible.
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            // Runs the tasks posted to the main thread during setup before the view tree is read.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> ads = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), ads);
            // A screen whose layout has no R.id.ad prints "non". A screen that has the area but
            // shows no ad prints an empty field, which is why the expected strings contain "||".
            sb.append(activity.findViewById(R.id.ad) == null ? "non" : String.join(",", ads)).append('|');
        }
        return sb.toString();
    }

    /** Outermost shown ad views that hold content. */
    private static void collect(View view, List<String> ads) {
        String name = view.getClass().getName();
        // Views from the Google package get the "gms." prefix, Facebook views "fb.", and
        // AdGeneration or app views no prefix. Any other view is only searched through.
        String label = name.startsWith("com.google.android.gms.ads.") ? "gms." : name.startsWith("com.facebook.ads.")
                ? "fb." : name.startsWith("com.socdm.") || name.startsWith("info.telrerel.timer.view.") ? "" : null;
        // A visible, labelled group that has children is recorded, and its children are not
        // searched, so SDK views nested inside it are not counted twice.
        if (label != null && view.isShown() && ((ViewGroup) view).getChildCount() > 0) {
            ads.add(label + view.getClass().getSimpleName());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), ads);
            }
        }
    }

    @Test
    public void screensShowTheAdsOfTheConfiguredNetwork() {
        config("1", false);
        // Network 1 expects a Google AdView on all five screens.
        assertEquals("gms.AdView|gms.AdView|gms.AdView|gms.AdView|gms.AdView|", shown());
        config("2", false);
        // Network 2 leaves the third and fourth screens (settings and theme list) empty. The first
        // screen shows a banner view, and the other two show native layouts.
        assertEquals("fb.AdView|fb.NativeAdLayout|||fb.NativeAdLayout|", shown());
        config("4", false);
        assertEquals("ADGNativeAdView|ADGNativeAdView|||ADGNativeAdView|", shown());
        config("4", true);
        // With banner_adg's android flag true, the expected view changes from the app's
        // ADGNativeAdView to a view named ADG from com.socdm.
        assertEquals("ADG|ADG|||ADG|", shown());
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        // After the switch to a German SIM, the test expects the Facebook set again even though
        // the config still says network 4.
        assertEquals("fb.AdView|fb.NativeAdLayout|||fb.NativeAdLayout|", shown());
    }

    @Test
    public void purchaseOrRewardShowsNoAds() {
        config("1", false);
        // commit() writes the flag synchronously, so the screens built next already read it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putInt(ctx.getString(R.string.pref_purchase_val), 1).commit();
        // Once the purchase flag is set, the first two screens use a layout without R.id.ad, and
        // the other three show empty ad areas.
        assertEquals("non|non||||", shown());
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putInt(ctx.getString(R.string.pref_purchase_val), 0).commit();
        new RewardManager(ctx).setNow();
        // During a reward, the test checks only the first three fields.
        assertTrue(shown().startsWith("non|non||"));
    }
}
