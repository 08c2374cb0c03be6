package info.telrerel.timer.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import info.telrerel.timer.R;

/**
 * AdMob バナー広告
 */
public class AdUtil {

    /**
     * Adds an AdMob banner to the screen's R.id.ad view group, loads it and returns it.
     * Tablets get a leaderboard, phones a standard banner.
     */
    public AdView showAdBanner(Context context, String tag, Common common, FirebaseRemoteConfig remoteConfig) {
        // The banner is created fresh on every call and is added to the container without clearing
        // views already there.
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.admob_banner_id));
        // Smallest width of 600dp or more gets a leaderboard, anything narrower a standard banner.
        adView.setAdSize(Common.isTablet(context) ? AdSize.LEADERBOARD : AdSize.BANNER);

        // context must be an Activity whose current layout holds R.id.ad. Otherwise the cast or
        // the addView call throws.
        ViewGroup container = ((Activity) context).findViewById(R.id.ad);
        container.addView(adView);

        Log.d(tag, "AdMob banner requested.");
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
