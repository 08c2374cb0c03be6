// Stand-in for the Ad Generation SDK's ADGNativeAdOnClickListener.
package com.socdm.d.adgeneration.nativead;

public abstract class ADGNativeAdOnClickListener {
    public abstract void onClickAd();
}
