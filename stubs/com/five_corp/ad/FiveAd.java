// Stand-in for the Five SDK's FiveAd: no network, so initializing has nothing to set up.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    public static void initialize(Context context, FiveAdConfig config) {
    }
}
