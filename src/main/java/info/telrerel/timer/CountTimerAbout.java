package info.telrerel.timer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import info.telrerel.timer.util.AdUtil;
import info.telrerel.timer.util.Common;
import info.telrerel.timer.util.Constants;
import info.telrerel.timer.view.ADGNativeAdView;
import info.telrerel.timer.view.FBNativeBannerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CountTimerAbout extends AppCompatActivity {
    private static final String TAG = "CountTimerAbout";
    /**
     * Static, but a new instance replaces it on every onCreate; isShowAd and the ad network choice
     * read purchase, network and GDPR state through it.
     */
    private static Common mCommon;

    private TextView txtAppName;
    private TextView txtVersion;
    private TextView txtCopy;
    private TextView txtMade;

    /**
     * Colour index (0 to 9) and font index, parsed from preference strings in onCreate.
     */
    private int COLOR;
    private int FONT;

    /**
     * Assigned only by showAdBanner and null otherwise, so each lifecycle method checks it before
     * pause, resume or destroy.
     */
    private AdView adView;
    /**
     * Assigned only by showAdAdg; onResume calls start on it, and the listener calls start again
     * to retry after some errors.
     */
    private ADG adg;

    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Aliases of the activity, used inside anonymous and inner classes where this would mean the
     * listener.
     */
    private Context me = this;
    private Activity aMe = this;

    private final int COLOR_DARK = 0;
    private final int COLOR_LIGHT = 1;
    private final int COLOR_RED = 2;
    /**
     * Indexes 6 to 9 have no named constant and appear as bare numbers in setColor and onCreate.
     */
    private final int COLOR_YELLOW = 3;
    private final int COLOR_BLUE = 4;
    private final int COLOR_GREEN = 5;

    /**
     * Colour resource ids, 0 until setColor assigns them; ADGAdListener reads them again when it
     * styles native ads.
     */
    private int colorPrimary = 0;
    private int colorPrimaryDark = 0;
    private int colorFont = 0;

    private final int FONT_ROBOTO = 0;
    private final int FONT_SERIF = 1;
    private final int FONT_SANS_SERIF = 2;
    private final int FONT_SERIF_BOLD = 3;
    private final int FONT_SERIF_ITALIC = 4;
    private final int FONT_SANS_SERIF_BOLD = 5;
    private final int FONT_SANS_SERIF_ITALIC = 6;
    /**
     * Index 7 selects a monospace face in setFont, and any index above 7 falls back to the
     * platform default.
     */
    private final int FONT_DEFAULT = 7;

    private AdUtil mAdUtil;

    /**
     * True when the user has purchased; onCreate sets it from isShowAd.
     */
    boolean bPurchase = false;
    /**
     * Kept in a field so that onAdLoaded can compare the loaded ad with the current request.
     */
    private NativeBannerAd nativeBannerAd;


    /**
     * Shared exit path for the back key, the up arrow and taps on the base layout.
     */
    private void doBack() {
        aMe.finish();
    }

    /**
     * Runs from onAdLoaded and binds the loaded FAN ad to a newly inflated row inside the native
     * banner container.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Clears views registered earlier for this ad, so the ad is tied only to the views bound
        // below.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        NativeAdLayout nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_fan_50, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the row does not shift when the
        // ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button take clicks; the icon view is passed
        // separately as the ad's media view.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adView,
                nativeAdIconView,
                clickableViews);
    }

    /**
     * Returns false once Common reports a purchase. Every ad path and the ad teardown in onDestroy
     * depend on this one check.
     */
    private boolean isShowAd(){

        if (mCommon.getPurchase(me)){
            return false;
        }

        return true;
    }

    /**
     * Maps the colour index to three colour resource ids (dark background, font, primary) and
     * paints the screen with them. An index outside 0 to 9 leaves the three fields unchanged.
     */
    private void setColor(int mColor){

        LinearLayout    lnerBase        = findViewById(R.id.lnearBase);
        ConstraintLayout lnerBottom     = findViewById(R.id.linearBottom);


        switch (mColor){
            case COLOR_DARK:
                colorPrimaryDark = R.color.colorPrimaryDarkGray;
                colorFont = R.color.colorFontGray;
                colorPrimary = R.color.colorPrimaryGray;
                break;
            case COLOR_LIGHT:
                colorPrimaryDark = R.color.colorPrimaryDarkLight;
                colorFont = R.color.colorFontLight;
                colorPrimary = R.color.colorPrimaryLight;
                break;
            case COLOR_RED:
                colorPrimaryDark = R.color.colorPrimaryDarkRed;
                colorFont = R.color.colorFontRed;
                colorPrimary = R.color.colorPrimaryRed;
                break;
            case COLOR_YELLOW:
                colorPrimaryDark = R.color.colorPrimaryDarkYellow;
                colorFont = R.color.colorFontYellow;
                colorPrimary = R.color.colorPrimaryYellow;
                break;
            case COLOR_BLUE:
                colorPrimaryDark = R.color.colorPrimaryDarkBlue;
                colorFont = R.color.colorFontBlue;
                colorPrimary = R.color.colorPrimaryBlue;
                break;
            case COLOR_GREEN:
                colorPrimaryDark = R.color.colorPrimaryDarkGreen;
                colorFont = R.color.colorFontGreen;
                colorPrimary = R.color.colorPrimaryGreen;
                break;
            case 6:
                colorPrimaryDark = R.color.colorPrimaryDarkPurple;
                colorFont = R.color.colorFontPurple;
                colorPrimary = R.color.colorPrimaryPurple;
                break;
            case 7:
                colorPrimaryDark = R.color.colorPrimaryDarkBrown;
                colorFont = R.color.colorFontBrown;
                colorPrimary = R.color.colorPrimaryBrown;
                break;
            case 8:
                colorPrimaryDark = R.color.colorPrimaryDarkPink;
                colorFont = R.color.colorFontPink;
                colorPrimary = R.color.colorPrimaryPink;
                break;
            case 9:
                colorPrimaryDark = R.color.colorPrimaryDarkOrange;
                colorFont = R.color.colorFontOrange;
                colorPrimary = R.color.colorPrimaryOrange;
                break;
        }

        // Each id is read as text with getString and converted to an int by Color.parseColor,
        // which throws IllegalArgumentException on text it cannot parse.
        lnerBase.setBackgroundColor(Color.parseColor(getString(colorPrimaryDark)));

        // The bottom bar is tinted only while bPurchase is false.
        if (!bPurchase){
            lnerBottom.setBackgroundColor(Color.parseColor(getString(colorPrimary)));
        }

        // All four text views share the font colour.
        txtCopy.setTextColor(Color.parseColor(getString(colorFont)));
        txtAppName.setTextColor(Color.parseColor(getString(colorFont)));
        txtVersion.setTextColor(Color.parseColor(getString(colorFont)));
        txtMade.setTextColor(Color.parseColor(getString(colorFont)));
    }

    private void setFont(int mFont){

        Typeface tfFinalFont = null;
        int	iFontStyle = Typeface.NORMAL;

        switch (mFont){
            case FONT_ROBOTO:
                // Loaded from the app assets on every call with index 0, which is also the
                // preference default.
                tfFinalFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
                iFontStyle = Typeface.NORMAL;
                break;
            case FONT_SERIF:
                tfFinalFont = Typeface.SERIF;
                iFontStyle = Typeface.NORMAL;
                break;
            case FONT_SANS_SERIF:
                tfFinalFont = Typeface.SANS_SERIF;
                iFontStyle = Typeface.NORMAL;
                break;
            case FONT_SERIF_BOLD:
                tfFinalFont = Typeface.SERIF;
                iFontStyle = Typeface.BOLD;
                break;
            case FONT_SERIF_ITALIC:
                tfFinalFont = Typeface.SERIF;
                iFontStyle = Typeface.ITALIC;
                break;
            case FONT_SANS_SERIF_BOLD:
                tfFinalFont = Typeface.SANS_SERIF;
                iFontStyle = Typeface.BOLD;
                break;
            case FONT_SANS_SERIF_ITALIC:
                tfFinalFont = Typeface.SANS_SERIF;
                iFontStyle = Typeface.ITALIC;
                break;
            case FONT_DEFAULT:
                tfFinalFont = Typeface.MONOSPACE ;
                iFontStyle = Typeface.NORMAL;
                break;
            default:
                tfFinalFont = Typeface.DEFAULT;
                iFontStyle = Typeface.NORMAL;
                break;
        }

        txtAppName.setTypeface(tfFinalFont, iFontStyle);
        txtVersion.setTypeface(tfFinalFont, iFontStyle);
    }

    private void showAd() {

        Locale locale = Locale.getDefault();

        if (getPackageName().equals(Constants.sLululoloTimer) &&
                locale.equals(Locale.JAPAN)) {

        } else if (getPackageName().equals(Constants.sKumamonTimer) &&
                locale.equals(Locale.JAPAN)) {

        }

    }


    /**
     * Builds an ADG view sized to the screen and adds it to the ad layout. No request is made
     * here; loading begins when onResume calls start.
     */
    private void showAdAdg() {

        boolean is_banner = false;

        try {
            // The value is parsed as a JSON object whose items object holds an android boolean.
            // Bad JSON or a missing key throws JSONException, which leaves is_banner false and
            // selects the native path below.
            String json = mFirebaseRemoteConfig.getString(Constants.sBannerAdgConfigKey);

            JSONObject jsonObj = new JSONObject(json);

            String result = jsonObj.getString("result");
            JSONObject items = jsonObj.getJSONObject("items");

            is_banner = items.getBoolean("android");

            Log.d(TAG, "android: " + is_banner);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The Five SDK is set up only for the banner path, and its test flag follows the
        // adg_test_mode resource.
        if (is_banner){
            FiveAdConfig fiveAdConfig = new FiveAdConfig(getString(R.string.five_app_id));
            if(getResources().getBoolean(R.bool.adg_test_mode)) {
                fiveAdConfig.isTest = true;
            }
            FiveAd.initialize(this, fiveAdConfig);
        }

        // getRealSize measures the full display. Width in dp divided by 320 gives the scale; for
        // example 1080 px at density 3 is 360 dp, so the scale is 1.125 and the frame becomes 360
        // by 56 after the int casts.
        Display display = aMe.getWindowManager().getDefaultDisplay();
        Point size = new Point(0, 0);
        display.getRealSize(size);
        float density = me.getResources().getDisplayMetrics().density;
        float widthDp = size.x / density;
        float scale = widthDp / 320;
        float effectiveAdWidth = widthDp;
        float effectiveAdHeight = 50 * scale;
        FrameLayout adContainerLayout = findViewById(R.id.ad_container);

        int orientation = this.getResources().getConfiguration().orientation;
        // In landscape the measured width is ignored in favour of a fixed 256 by 40 frame at scale
        // 0.8.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            effectiveAdWidth = 256;
            effectiveAdHeight = 40;
            scale = 0.8f;
        }

        LinearLayout adLayout = findViewById(R.id.ad);
        adg = new ADG(this);

        adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize((int) effectiveAdWidth, (int) effectiveAdHeight));
        adg.setAdScale(scale);

        // On the banner path the ad draws inside adg, so the native container stays hidden. On the
        // native path the parts response makes ADG hand raw native objects to onReceiveAd(Object),
        // which draws them into the container.
        if (is_banner){
            adg.setLocationId(getString(R.string.adg_location_id));
            adContainerLayout.setVisibility(View.GONE);
        } else {
            if (getResources().getBoolean(R.bool.adg_test_mode)) {
                // Registers fixed FAN test device ids, only in test mode.
                AdSettings.addTestDevice("374bc594-36e1-4b61-b02e-1a837055df43");
                AdSettings.addTestDevice("959ca5f2-6db7-4275-b068-5cdc2fbda047");
            }

            adg.setLocationId(getString(R.string.adg_native_id));
            adg.setUsePartsResponse(true);
            adg.setInformationIconViewDefault(false);

            adContainerLayout.setVisibility(View.VISIBLE);
        }

        adg.setAdListener(new ADGAdListener());
        adg.setBackgroundColor(getResources().getColor(R.color.adg_background_color));
        adg.setEnableTestMode(getResources().getBoolean(R.bool.adg_test_mode));




        // adg goes into R.id.ad, which onCreate makes visible before calling this method.
        adLayout.addView(adg);
    }

    /**
     * Delegates creation to AdUtil and keeps the returned view for the lifecycle callbacks.
     */
    private void showAdBanner() {
        adView =  mAdUtil.showAdBanner(this,TAG, mCommon, mFirebaseRemoteConfig);
    }

    /**
     * Requests a FAN native banner. Nothing is shown until onAdLoaded inflates it, and failures
     * are only logged.
     */
    private void showAdFan() {
        // Instantiate a NativeBannerAd object.
        nativeBannerAd = new NativeBannerAd(this, this.getString(R.string.fan_placement_id));
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e(TAG, "FAN Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(TAG, "FAN Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d(TAG, "FAN Native ad is loaded and ready to be displayed!");

                // Ignores callbacks for any ad other than the one held in the field.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }

                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(TAG, "FAN Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(TAG, "FAN Native ad impression logged!");
            }
        };

        // Request an ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }


    /**
     * A back key press (ACTION_DOWN) finishes the activity, but every event, including that one,
     * still goes on to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch(event.getKeyCode())
        {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    doBack();
                }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * An inner, non-static class, so it can read adg, me and the activity's colour fields.
     */
    class ADGAdListener extends ADGListener {

        private static final String TAG = "ADGListener";

        @Override
        public void onClickAd() {
            Log.d(TAG, "Did click ad.");
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode adgErrorCode) {
            Log.d(TAG, "Failed to receive an ad.");

            // Limit, no-connection and no-fill errors end here. Any other error retries at once by
            // starting adg again.
            switch (adgErrorCode) {
                case EXCEED_LIMIT:
                case NEED_CONNECTION:
                case NO_AD:
                    break;
                default:
                    if (adg != null) {
                        adg.start();
                    }
            }
        }

        @Override
        public void onReceiveAd() {
            Log.d(TAG, "Received an ad.");
        }

        /**
         * Used when setUsePartsResponse is on. It builds a view either for ADG's own native ad or
         * for a FAN native banner delivered through ADG, choosing the 32 layout in landscape and
         * the 50 layout in portrait. Any other object type adds nothing.
         */
        @Override
        public void onReceiveAd(Object nativeAd) {
            Log.d(TAG, "Received an native ad.");

            RelativeLayout adViewLayout = null;
            if (nativeAd instanceof ADGNativeAd) {
                int nativeAdLayoutId = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                        R.layout.native_adg_32:R.layout.native_adg_50;
                ADGNativeAdView nativeAdView = new ADGNativeAdView(me, nativeAdLayoutId);
                nativeAdView.apply((ADGNativeAd) nativeAd, colorPrimaryDark,
                        colorFont,
                        colorPrimary);
                adViewLayout = nativeAdView;
            } else if(nativeAd instanceof  NativeBannerAd){
                int nativeAdLayoutId = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.layout.native_fan_32:R.layout.native_fan_50;
                FBNativeBannerAdView nativeAdView = new FBNativeBannerAdView(getApplicationContext(), nativeAdLayoutId);
                nativeAdView.apply((NativeBannerAd) nativeAd, colorPrimaryDark,
                        colorFont,
                        colorPrimary);
                adViewLayout = nativeAdView;
            }

            if (adViewLayout != null) {
                // Lets ADG remove this view on its next reload, so refreshed ads replace the old
                // view instead of stacking in the container.
                adg.setAutomaticallyRemoveOnReload(adViewLayout);
                FrameLayout adContainerLayout = findViewById(R.id.ad_container);
                adContainerLayout.addView(adViewLayout);
                adContainerLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    private void displayUnifiedNativeAd(UnifiedNativeAd nativeAd) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Integer.valueOf throws NumberFormatException if the stored text is not a number; when
        // the preference is unset it falls back to COLOR_LIGHT.
        COLOR = Integer.valueOf(prefs.getString(getString(R.string.pref_color), String.valueOf(COLOR_LIGHT)));

        // setTheme must run before super.onCreate and setContentView so that the inflated views
        // use it; an unknown index keeps the default theme.
        switch (COLOR) {
            case COLOR_DARK: setTheme(R.style.AppThemeGray); break;
            case COLOR_LIGHT: setTheme(R.style.AppThemeLight); break;
            case COLOR_RED: setTheme(R.style.AppThemeRed); break;
            case COLOR_YELLOW: setTheme(R.style.AppThemeYellow); break;
            case COLOR_BLUE: setTheme(R.style.AppThemeBlue); break;
            case COLOR_GREEN: setTheme(R.style.AppThemeGreen); break;
            case 6: setTheme(R.style.AppThemePurple); break;
            case 7: setTheme(R.style.AppThemeBrown); break;
            case 8: setTheme(R.style.AppThemePink); break;
            case 9: setTheme(R.style.AppThemeOrange); break;
            default: break;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_timer_about);

        mCommon = new Common();
        mAdUtil = new AdUtil();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // When this flag is false, no ad is requested on this screen.
        boolean is_banner = mFirebaseRemoteConfig.getBoolean(Constants.sBannerConfigKey);

        Log.d(TAG, "is_banner: " + is_banner);

        txtCopy = findViewById(R.id.txtCopy);
        txtAppName = findViewById(R.id.txtAppName);
        txtVersion = findViewById(R.id.txtVersion);
        txtMade = findViewById(R.id.txtMade);

        FONT = Integer.valueOf(prefs.getString(getString(R.string.pref_font), String.valueOf(FONT_ROBOTO)));
        setColor(COLOR);
        setFont(FONT);

        txtVersion.setText("Ver" + Common.getVersionName(this));

        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        String copy = "";

        if (getPackageName().equals(Constants.sTimer)) {

            if (2012 < year) {
                copy = getString(R.string.splash_copy, String.valueOf(2012) + "-"
                        + String.valueOf(year));
            } else {
                copy = getString(R.string.splash_copy, String.valueOf(2012));
            }
        } else {
            if (2014 < year) {
                copy = getString(R.string.splash_copy, String.valueOf(2014) + "-"
                        + String.valueOf(year));
            } else {
                copy = getString(R.string.splash_copy, String.valueOf(2014));
            }
        }

        txtCopy.setText(copy);

        LinearLayout	lnerBase	= findViewById(R.id.lnearBase);

        // Tapping anywhere on the base layout closes the screen.
        lnerBase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doBack();
            }
        });

        // bPurchase is set to the negation of isShowAd.
        if (isShowAd()) {
            bPurchase = false;
       } else {
            bPurchase = true;
        }

        Log.d(TAG, "bPurchase" + bPurchase);

        View mAdView;

        // Both ad areas start hidden; the ad set up below makes its own area visible.
        mAdView = findViewById(R.id.ad_container);
        mAdView.setVisibility(View.GONE);

        // mAdView is left pointing at R.id.ad, the view made visible below for the banner and ADG
        // paths.
        mAdView = findViewById(R.id.ad);
        mAdView.setVisibility(View.GONE);

        // Ads by remote config, as on the other screens; FAN instead of ADG under GDPR.
        if (isShowAd() && is_banner) {
            // Cases: 2 gives FAN; 4 gives FAN under GDPR and ADG otherwise; 1 gives the AdUtil
            // banner; any other value shows no ad and leaves both areas hidden.
            int adNetwork = mCommon.getAdNetworkKind(mFirebaseRemoteConfig);
            if (adNetwork == 2 || (adNetwork == 4 && mCommon.isGdpr(me))) {
                showAdFan();
            } else if (adNetwork == 1 || adNetwork == 4) {
                mAdView.setVisibility(View.VISIBLE);
                if (adNetwork == 1) {
                    showAdBanner();
                } else {
                    showAdAdg();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown runs only while ads are enabled; each object is null-checked because at most
        // one path created it.
        if (isShowAd()) {
            if (adView != null) {
                adView.destroy();
            }
            if (adg != null) {
                adg.stop();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen like
        // the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                doBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Pauses whichever ad object exists, regardless of purchase state.
        if (adView != null) {
            adView.pause();
        }
        if (adg != null) {
            adg.pause();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling adg.start here begins ADG requests after onCreate and resumes them each time the
        // screen returns to the foreground.
        if (adView != null ) {
            adView.resume();
        }
        if (adg != null) {
            adg.start();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

}
