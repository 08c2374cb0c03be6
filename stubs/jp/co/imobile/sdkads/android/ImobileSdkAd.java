// Stand-in for the i-mobile SDK's ImobileSdkAd: no network. A started spot is ready at once; an
// interstitial shown is reported as shown and then closed.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class ImobileSdkAd {
    private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<>();

    public static void registerSpot(Context context, String publisherId, String mediaId, String spotId) {
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        listeners.put(spotId, listener);
    }

    public static void start(String spotId) {
        // This stub needs only a listener for the spot; the real SDK needs registerSpot() before
        // start().
        ImobileSdkAdListener listener = listeners.get(spotId);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onAdReadyCompleted);
        }
    }

    public static void showAdForce(Activity activity, String spotId, ImobileSdkAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShowCompleted();
            listener.onAdCloseCompleted();
        });
    }

    public static void activityDestory() {
        listeners.clear();
    }
}
