// Stand-in for the Google Mobile Ads SDK's InterstitialAd (only named by the callers).
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
