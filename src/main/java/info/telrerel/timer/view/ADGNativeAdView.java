/*
 * A RelativeLayout that shows an AdGeneration native ad inside a layout the caller chooses. The
 * constructor inflates that layout into this view. After that, apply looks up the title,
 * description and call-to-action views by id, copies the ad's texts into them, colours them, and
 * hands the whole view to the ad for clicks.
 */
package info.telrerel.timer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import info.telrerel.timer.R;

/**
 * AdGeneration ネイティブ広告ビュー
 */
public class ADGNativeAdView extends RelativeLayout {

    public ADGNativeAdView(Context context, int layoutId) {
        super(context);
        // Inflating with this as the root attaches the layout's views as children, so the layout
        // must contain the three ids that apply reads.
        LayoutInflater.from(context).inflate(layoutId, this);
    }

    /**
     * Fills the views from the ad's parts, paints them with the given colour resources and
     * registers the whole view for clicks.
     */
    public void apply(ADGNativeAd nativeAd, int colorPrimaryDark, int colorFont, int colorPrimary) {
        TextView title = findViewById(R.id.native_ad_title);
        TextView desc = findViewById(R.id.native_ad_social_context);
        Button callToAction = findViewById(R.id.native_ad_call_to_action);

        title.setText(nativeAd.getTitle().getText());
        desc.setText(nativeAd.getDesc().getValue());
        callToAction.setText(nativeAd.getCtatext().getValue());

        Context context = getContext();
        // The colour arguments are resource ids, resolved here. The background takes the dark
        // primary, the button the primary, and all text the font colour.
        setBackgroundColor(ContextCompat.getColor(context, colorPrimaryDark));
        title.setTextColor(ContextCompat.getColor(context, colorFont));
        desc.setTextColor(ContextCompat.getColor(context, colorFont));
        callToAction.setTextColor(ContextCompat.getColor(context, colorFont));
        callToAction.setBackgroundColor(ContextCompat.getColor(context, colorPrimary));

        // Passes this whole view, not just the button, so a tap anywhere on the ad goes to the
        // SDK.
        nativeAd.setClickEvent(context, this, null);
    }
}
