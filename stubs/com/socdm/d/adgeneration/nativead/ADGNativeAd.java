// Stand-in for the Ad Generation SDK's ADGNativeAd: the parts of a placeholder native ad.
package com.socdm.d.adgeneration.nativead;

import android.content.Context;
import android.view.View;

public class ADGNativeAd {
    private final ADGTitle title = new ADGTitle("Advertiser");
    private final ADGData desc = new ADGData("Sponsored");
    private final ADGData ctatext = new ADGData("Learn more");

    public ADGTitle getTitle() {
        return title;
    }

    public ADGData getDesc() {
        return desc;
    }

    public ADGData getCtatext() {
        return ctatext;
    }

    /**
     * Clicks only reach the listener; the real SDK also opens its link.
     */
    public void setClickEvent(Context context, View view, ADGNativeAdOnClickListener listener) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickAd();
            }
        });
    }
}
