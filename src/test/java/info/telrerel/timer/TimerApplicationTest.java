/*
 * Checks the application's start-up handling of Remote Config and the app-open ad. Remote Config
 * defaults must be in place, and the app_open_ad value is copied into a saved flag. With the flag
 * on, an ad is loaded and then shown when the app comes back to the foreground; with the flag off,
 * a purchase or a reward, nothing happens. The application observes the process lifecycle, so
 * setUp resets ProcessLifecycleOwner's private counters and registry and tearDown removes the
 * application as observer. Ad activity is observed only through log messages.
 */
package info.telrerel.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import info.telrerel.timer.util.RewardManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TimerApplicationTest {
    private Application app;
    private SharedPreferences prefs;
    private String appOpenKey;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        appOpenKey = app.getString(R.string.pref_is_app_open_ad_enabled);
        // A fresh process: the sandbox keeps ProcessLifecycleOwner's state from earlier test classes.
        Object owner = ProcessLifecycleOwner.get();
        set(owner, "mStartedCounter", 0);
        set(owner, "mResumedCounter", 0);
        set(owner, "mPauseSent", true);
        set(owner, "mStopSent", true);
        set(owner, "mRegistry", new LifecycleRegistry((LifecycleOwner) owner));
        AppStart.createProviders();
    }

    @After
    public void tearDown() {
        // The application is itself the lifecycle observer; removing it stops one test's
        // application from receiving the next test's process events.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((LifecycleObserver) app);
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so the field must be declared
     * there; otherwise NoSuchFieldException is thrown.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private void idle() {
        // Two seconds of looper time let delayed loads and ad callbacks run before the logs are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Keeps, in log order, every message tagged AppOpenAdManager plus any "Ad was loaded." message
     * whatever its tag.
     */
    private List<String> appOpenLogs() {
        return ShadowLog.getLogs().stream().filter(l -> l.tag.equals("AppOpenAdManager")
                || l.msg.equals("Ad was loaded.")).map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void remoteConfigDefaultsAndAppOpenFlagSaved() {
        // The flag is preset to true. After a start with the shipped defaults it must read false,
        // and only once app_open_ad defaults to true does the next start save true.
        prefs.edit().putBoolean(appOpenKey, true).commit();
        Robolectric.buildActivity(CountTimer.class).setup();
        idle();
        // The default ad_network value must be "1".
        assertEquals("1", FirebaseRemoteConfig.getInstance().getString("ad_network"));
        assertFalse(prefs.getBoolean(appOpenKey, true));

        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("app_open_ad", true));
        Robolectric.buildActivity(CountTimer.class).setup();
        idle();
        assertTrue(prefs.getBoolean(appOpenKey, false));
    }

    @Test
    public void appOpenAdLoadedThenShownOnForeground() {
        // The flag is saved as true before onCreate, as it would be after an earlier start.
        prefs.edit().putBoolean(appOpenKey, true).commit();
        // Android runs it after the providers, with the flag saved by an earlier start.
        app.onCreate();
        ActivityController<CountTimerAbout> about = Robolectric.buildActivity(CountTimerAbout.class).setup();
        idle();
        // At first start the manager reports the ad is not ready, then one ad loads.
        assertEquals(List.of("The app open ad is not ready yet.", "Ad was loaded."), appOpenLogs());

        // Stopping and restarting the activity sends the process to the background and back. The
        // loaded ad is shown and dismissed, and a new one is loaded.
        about.pause().stop();
        idle();
        about.start().resume();
        idle();
        assertEquals(List.of("The app open ad is not ready yet.", "Ad was loaded.", "Ad showed fullscreen content.",
                "Ad dismissed fullscreen content.", "Ad was loaded."), appOpenLogs());
    }

    @Test
    public void noAppOpenAdWithoutFlagOrWithPurchaseOrReward() {
        // onCreate runs three times, each with one reason to skip the ad: the flag off, then the
        // flag on with purchase value 1, then purchase value 0 with a reward just granted. None
        // may log ad activity.
        prefs.edit().putBoolean(appOpenKey, false).commit();
        app.onCreate();
        prefs.edit().putBoolean(appOpenKey, true)
                .putInt(app.getString(R.string.pref_purchase_val), 1).commit();
        app.onCreate();
        prefs.edit().putInt(app.getString(R.string.pref_purchase_val), 0).commit();
        new RewardManager(app).setNow();
        app.onCreate();
        Robolectric.buildActivity(CountTimerAbout.class).setup();
        idle();
        assertTrue(appOpenLogs().isEmpty());
    }
}
