// Stand-in for the Audience Network SDK's NativeBannerAd: no network, shows placeholder texts
// and an "Ad" icon.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
    }

    /**
     * Puts a gray "Ad" box in the icon view and ties only onAdClicked to each clickable view, and
     * the view argument is ignored.
     */
    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        unregisterView();
        iconView.removeAllViews();
        TextView box = new TextView(iconView.getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.LTGRAY);
        iconView.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            registeredViews.add(clickable);
        }
    }
}
