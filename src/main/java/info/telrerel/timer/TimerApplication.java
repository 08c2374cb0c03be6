package info.telrerel.timer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import info.telrerel.timer.util.Common;
import info.telrerel.timer.util.Constants;
import info.telrerel.timer.util.RewardManager;

import java.util.Date;
import java.util.Map;

/**
 * Application class that initializes, loads and show ads when activities change states.
 */
public class TimerApplication extends Application

        implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Runs app-wide setup. App open ads are registered only when no purchase and no active reward
     * exist and the stored flag is enabled.
     */
    private static final String TAG = "TimerApplication";
    private Activity currentActivity;

    private Common common;
    private RewardManager rewardManager;

    private AppOpenAdManager appOpenAdManager;

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * A purchase always disables ads; otherwise an active reward disables them.
     */
    private boolean isShowAd() {
        if (common.getPurchase(getApplicationContext())) {
            return false;
        } else {
            return !rewardManager.isReward();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // appOpenAdManager exists only when app open ads were enabled, which is also the only case
        // where this callback is registered. currentActivity is not updated while an ad is on
        // screen, so the ad's own activity never becomes the target.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        common = new Common();
        rewardManager = new RewardManager(getApplicationContext());

        if (isShowAd()) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

                    // Log the status of each ad adapter.
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();

                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        Log.d(
                                TAG,
                                String.format(
                                        "AdMob Adapter name: %s, Description: %s, Latency: %d",
                                        adapterClass, status.getDescription(), status.getLatency()));
                    }
                }
            });

            // This flag defaults to false, so without a stored value neither the lifecycle
            // callbacks nor the foreground observer are registered.
            boolean is_app_open_ad = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.pref_is_app_open_ad_enabled), false);
            Log.d("App Open Ad", "is_app_open_ad: " + is_app_open_ad);
            if (is_app_open_ad) {
                // Both registrations happen only here, alongside creating appOpenAdManager, so
                // their callbacks can dereference it without a null check.
                registerActivityLifecycleCallbacks(this);
                ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
                appOpenAdManager = new AppOpenAdManager();
            }
        }
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        appOpenAdManager.showAdIfAvailable(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * ActivityLifecycleCallback methods.
     */

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Inner class that loads and shows app open ads.
     */
    private class AppOpenAdManager {

        private final String AD_UNIT_ID;
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;

        /**
         * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
         */
        private long loadTime = 0;

        /**
         * Constructor.
         */
        public AppOpenAdManager() {
            AD_UNIT_ID = getApplicationContext().getString(R.string.admob_open_id);
        }

        private boolean isAdAvailable() {
            // An ad loaded four or more hours ago is treated as expired.
            return (appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4));
        }

        /**
         * Utility method to check if ad was loaded more than n hours ago.
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            long dateDifference = (new Date()).getTime() - loadTime;
            // 3,600,000 ms per hour; for 4 hours the limit is 14,400,000 ms.
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /**
         * Shows the ad if one isn't already showing.
         */
        private void showAdIfAvailable(@NonNull final Activity activity) {
            showAdIfAvailable(
                    activity,
                    new OnShowAdCompleteListener() {
                        @Override
                        public void onShowAdComplete() {
                            // Empty because the user will go back to the activity that shows the ad.
                        }
                    });
        }

        /**
         * Request an ad.
         */
        public void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }

            // The test device list is applied before every load request, not once at startup.
            MobileAds.setRequestConfiguration(
                    new RequestConfiguration.Builder().setTestDeviceIds(Constants.testDeviceIds).build());

            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();

                AppOpenAd.load(
                        context,
                        AD_UNIT_ID,
                        request,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull AppOpenAd ad) {
                                // The callback's super call receives the old field, not the new
                                // ad. The new ad is stored on the next line.
                                super.onAdLoaded(appOpenAd);
                                Log.d(TAG, "Ad was loaded.");
                                appOpenAd = ad;
                                isLoadingAd = false;
                                loadTime = (new Date()).getTime();
                            }
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                Log.d(TAG, loadAdError.getMessage());
                                isLoadingAd = false;
                            }
                        });
            }

        /**
         * Shows the ad if one isn't already showing.
         */
        public void showAdIfAvailable(
                @NonNull final Activity activity,
                @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                // When no ad is ready, the caller continues at once and a load starts, so the
                // first foreground usually shows nothing.
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                onShowAdCompleteListener.onShowAdComplete();
                loadAd(activity);
                return;
            }

            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Set the reference to null so isAdAvailable() returns false.
                            Log.d("AppOpenAdManager", "Ad dismissed fullscreen content.");
                            // Clearing the ad after dismissal or failure makes the next loadAd
                            // fetch a new one, since a shown ad is not reused.
                            appOpenAd = null;
                            isShowingAd = false;

                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            Log.d("AppOpenAdManager", adError.getMessage());
                            appOpenAd = null;
                            isShowingAd = false;

                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            Log.d("AppOpenAdManager", "Ad showed fullscreen content.");
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }
                    });
            // The flag is set before show so a foreground event arriving during display is
            // rejected, and onActivityStarted keeps the previous activity.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }
}
