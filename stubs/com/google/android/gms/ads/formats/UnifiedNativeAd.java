// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd (only named by the callers).
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
