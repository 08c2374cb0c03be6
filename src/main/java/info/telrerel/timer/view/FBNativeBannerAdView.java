/*
 * A RelativeLayout that shows a Facebook Audience Network native banner ad inside a layout the
 * caller chooses. The constructor inflates that layout into this view. After that, apply fills the
 * advertiser name, social context and call-to-action, colours them from the given resource ids,
 * and registers the view with the ad for impressions and clicks.
 */
package info.telrerel.timer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

import info.telrerel.timer.R;

/**
 * FAN ネイティブバナー広告ビュー
 */
public class FBNativeBannerAdView extends RelativeLayout {

    public FBNativeBannerAdView(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this);
    }

    /**
     * Fills the views from the ad, paints them with the given colour resources and registers the
     * title and the call-to-action for clicks.
     */
    public void apply(NativeBannerAd nativeAd, int colorPrimaryDark, int colorFont, int colorPrimary) {
        TextView title = findViewById(R.id.native_ad_title);
        TextView socialContext = findViewById(R.id.native_ad_social_context);
        MediaView iconView = findViewById(R.id.native_icon_view);
        Button callToAction = findViewById(R.id.native_ad_call_to_action);

        // The title view shows the advertiser's name rather than a headline.
        title.setText(nativeAd.getAdvertiserName());
        socialContext.setText(nativeAd.getAdSocialContext());
        callToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the rest of the layout doesn't
        // move when the ad has no call to action.
        callToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        Context context = getContext();
        // All three colour arguments are resource ids. The background takes the dark primary, the
        // button the primary, and every text the font colour.
        setBackgroundColor(ContextCompat.getColor(context, colorPrimaryDark));
        title.setTextColor(ContextCompat.getColor(context, colorFont));
        socialContext.setTextColor(ContextCompat.getColor(context, colorFont));
        callToAction.setTextColor(ContextCompat.getColor(context, colorFont));
        callToAction.setBackgroundColor(ContextCompat.getColor(context, colorPrimary));

        // Only the title and the button react to taps. The icon view goes separately as the ad's
        // icon, and this view as the container.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(title);
        clickableViews.add(callToAction);
        nativeAd.registerViewForInteraction(this, iconView, clickableViews);
    }
}
