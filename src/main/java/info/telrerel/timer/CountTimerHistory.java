/*
 * Shows the most recent timer values from the history table, up to 50 rows with the newest first,
 * and reopens CountTimer with a value when the user taps it. onCreate chooses the theme from the
 * color preference before super.onCreate, then reads Remote Config for the banner flag, the ad
 * network and the ad-count threshold, and picks the ad or ad-free layout through isShowAd. After
 * that, setColor paints the chosen layout, and getData and setList fill the ListView. getData
 * fills arrVal and list in the same order, so a clicked row's position indexes arrVal. Any adView
 * or adg created in onCreate is resumed, paused and stopped by the lifecycle callbacks.
 */
package info.telrerel.timer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import info.telrerel.timer.db.CountTimerDB;
import info.telrerel.timer.util.AdUtil;
import info.telrerel.timer.util.Common;
import info.telrerel.timer.util.Constants;
import info.telrerel.timer.util.CountTimerHistoryUtil;
import info.telrerel.timer.util.RewardManager;
import info.telrerel.timer.view.ADGNativeAdView;
import info.telrerel.timer.view.CountTimerHistoryAdapter;
import info.telrerel.timer.view.FBNativeBannerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 項目名：タイマー
 * 画面名：履歴Activity
 * 画面説明：結果の一覧が表示される。
 */
public class CountTimerHistory extends AppCompatActivity {

    private final static String TAG = "CountTimerHistory";

    // Context
    private Context me = this;
    // Activity
    private Activity aMe = this;
    // リスト
    private ListView listRow;

    // アダプタ
    private CountTimerHistoryAdapter adapter = null;
    // リスト項目
    private ArrayList list;

    // 共通
    private static Common mCommon;
    // Preferences
    private SharedPreferences sp;
    /**
     * Editor for the preferences file that the click listener writes the selected value into.
     */
    private SharedPreferences.Editor ed;

    // 色・背景色・ボーダ色
    private int COLOR = 0;
    /**
     * These are resource IDs set by setColor and stay 0 until it runs. ADGAdListener reads them.
     */
    private int colorPrimary = 0;
    private int colorPrimaryDark = 0;
    private int colorFont = 0;

    private InterstitialAd interstitial;

    // Native Banner Ad
    private NativeBannerAd nativeBannerAd;

    // ProgressDialog
    private ProgressDialog mProgressDialog;

    // 広告OR課金表示
    private AdUtil mAdUtil;

    // 広告・バナー
    private ADG adg;

    // 広告・バナー
    private AdView adView;
    // カウントタイマーDB
    private CountTimerDB mCountTimerDB;

    // データVAL格納変数
    String[] arrVal;

    // Firebase Analitycs。
    private FirebaseAnalytics mFirebaseAnalytics;
    // RemoteConfig
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    // キー：広告表示回数
    private static final String KEY_LAUNCH_AD_TIMES = "ad_launch_times";

    // 広告・動画報酬プログラム管理クラス
    private RewardManager mRewardManager;
    // 広告を表示するアプリ回数
    private static int mLaunchAdTimes;
    // 広告を表示するアプリ回数 * 初回表示間隔・2回目以降表示間隔
    private int LAUNCH_AD_TIMES = 2;

    /**
     * マーケット広告表示ロジック。
     */
    private boolean bShowAd(Context aMe) {
        // 広告を表示するアプリ回数
        mLaunchAdTimes = this.getSharedPreferences(CountTimer.PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_LAUNCH_AD_TIMES, 0);
        // 課金済みか、広告非表示している場合
        if (isShowAd() == false) {
            Log.d(TAG, "課金済み or 広告非表示中");
            return false;
        }
        // 広告を表示するアプリ回数 >= LAUNCH_AD_TIMES
        if (mLaunchAdTimes >= LAUNCH_AD_TIMES) {
            // The stored count is read fresh on every call and also saved in the static
            // mLaunchAdTimes. With the default threshold of 2, stored counts of 2 or more return
            // true and counts of 0 or 1 return false. onCreate may replace the threshold from
            // Remote Config.
            Log.d(TAG, "広告表示OK");
            return true;
        } else {
            Log.d(TAG, "広告カウント不足: " + mLaunchAdTimes + "/" + LAUNCH_AD_TIMES);
            return false;
        }
    }

    /**
     * 広告を表示するか（課金済み・動画報酬中は表示しない）
     */
    private boolean isShowAd() {
        // A purchase is checked first, then the reward state. Ads show only when neither applies.
        // Each caller (layout choice, setColor, onDestroy) gets the state as it is at that call.
        if (mCommon.getPurchase(me)) {
            return false;
        }
        return !mRewardManager.isReward();
    }

    /**
     * リストクリック処理
     */
    private ListView.OnItemClickListener listener = new ListView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The file and the key are both named Constants.EXTRA_VAL. commit writes
            // synchronously, so the value is stored before CountTimer starts. The position matches
            // arrVal because getData adds the adapter's items and arrVal entries in the same
            // order.
            sp = getSharedPreferences(Constants.EXTRA_VAL, Context.MODE_PRIVATE);
            ed = sp.edit();

            ed.putString(Constants.EXTRA_VAL, arrVal[position]);
            ed.commit();

            // Opens CountTimer as a view action and finishes this screen, so the history screen
            // does not stay behind it on the back stack.
            Intent intent = new Intent(me, CountTimer.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            aMe.finish();
        }
    };

    /**
     * リストロングクリック処理
     */
    private ListView.OnItemLongClickListener listenerLong = new ListView.OnItemLongClickListener() {

        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Reports the long press as not handled, so it triggers no action of its own.
            return false;
        }
    };

    /**
     * onCreate処理
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 設定された色を取得する
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The color preference is a string that defaults to "1". A stored value that is not a
        // number makes parseInt throw. The theme has to be set before super.onCreate and
        // setContentView so the styles take effect. Values outside 0–9 leave the manifest theme in
        // place.
        COLOR = Integer.parseInt(pref.getString(getString(R.string.pref_color), String.valueOf(1)));
        // テーマを適用する
        switch (COLOR) {
            case 0: setTheme(R.style.AppThemeGray); break;
            case 1: setTheme(R.style.AppThemeLight); break;
            case 2: setTheme(R.style.AppThemeRed); break;
            case 3: setTheme(R.style.AppThemeYellow); break;
            case 4: setTheme(R.style.AppThemeBlue); break;
            case 5: setTheme(R.style.AppThemeGreen); break;
            case 6: setTheme(R.style.AppThemePurple); break;
            case 7: setTheme(R.style.AppThemeBrown); break;
            case 8: setTheme(R.style.AppThemePink); break;
            case 9: setTheme(R.style.AppThemeOrange); break;
            default: break;
        }
        super.onCreate(savedInstanceState);

        // mCommon is static, so every onCreate replaces the instance shared by all instances of
        // this screen.
        mCommon = new Common();

        mAdUtil = new AdUtil();

        // カウントタイマーDB
        mCountTimerDB = new CountTimerDB(this, 2);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // initialize Firebase Remote Config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // 広告・動画報酬Manager
        mRewardManager = new RewardManager(getApplicationContext());

        // The banner flag decides below whether a banner network is chosen or showAd is called.
        boolean is_banner = mFirebaseRemoteConfig.getBoolean(Constants.sBannerConfigKey);
        Log.d(TAG, "is_banner: " + is_banner);

        // 初回表示間隔・2回目以降表示間隔
        try {
            // The config is expected in the form {"result": ..., "items": {"android": n}}. If the
            // JSON is invalid, or either "result" or "items.android" is missing, getString or
            // getInt throws and LAUNCH_AD_TIMES keeps its default of 2.
            JSONObject jObject = new JSONObject(mFirebaseRemoteConfig.getString(Constants.sLaunchAdConfigKey));
            String result = jObject.getString("result");
            JSONObject items = jObject.getJSONObject("items");
            LAUNCH_AD_TIMES = items.getInt("android");
            Log.d(TAG, "android: " + LAUNCH_AD_TIMES);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Locale locale = Locale.getDefault();
        // 広告・課金「無料版」の場合
        if (isShowAd() == true) {
            // Later view lookups depend on the IDs in whichever layout is chosen here. For
            // example, setColor uses linearBottom only when ads are shown.
            setContentView(R.layout.activity_history);
        } else {
            setContentView(R.layout.activity_history_non);
        }

        // 広告
        if (isShowAd() == true) {
            if (is_banner == true) {
                String val = mFirebaseRemoteConfig.getString(Constants.sAdNetworkConfigKey);
                // The network value must be numeric, or parseInt throws. A value of 1 shows the
                // AdView banner and 2 shows the FAN native banner. A value of 4 shows FAN under
                // the GDPR check and the ADG banner otherwise. Any other value shows no banner.
                int displayAd = Integer.parseInt(val);
                switch (displayAd) {
                    case 1:     // AppReal
                        showAdBanner();
                        break;
                    case 2:     // Facebook
                        showAdFan();
                        break;
                    case 4:     // ADGenerations
                        // GDPR対応
                        if (mCommon.isGdpr(me)) {
                            // Facebook Audience Network
                            showAdFan();
                        } else {
                            // FiveAd
                            showAdAdg();
                        }
                        // インタースティシャル
                        loadInterstitialFan();
                        break;
                    default:
                        break;
                }
            } else {
                // When Remote Config turns the banner off, the only ad step is showAd.
                showAd();
            }
        }

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PreferenceManager.getDefaultSharedPreferences(this);

        if (getPackageName().equals(Constants.sTimer)) {
        } else if (getPackageName().equals(Constants.sKumamonTimer)) {
        } else if (getPackageName().equals(Constants.sLululoloTimer)) {
        }

        // setColor must run after setContentView, because it looks up views in the inflated
        // layout.
        setColor(COLOR);

        // list has to exist before getData adds to it. listRow is assigned inline so the listeners
        // can be attached to the same view that got the adapter.
        list = new ArrayList<CountTimerHistoryUtil>();
        // データ取得
        getData();
        // リストセット
        setList(listRow = findViewById(R.id.listView));
        // リスナーセット・クリック
        listRow.setOnItemClickListener(listener);
        // リスナーセット・ロングクリック
        listRow.setOnItemLongClickListener(listenerLong);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Devices whose brand is LGE, compared without regard to case, get a separate menu
        // resource.
        if ("LGE".equalsIgnoreCase(android.os.Build.BRAND)){
            getMenuInflater().inflate(R.menu.count_timer_history_always, menu);
        } else {
            getMenuInflater().inflate(R.menu.count_timer_history, menu);
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){

        // 何かキーが押されたときに処理を行う
        if(event.getAction() == KeyEvent.ACTION_DOWN){

            // バックキーが押された場合
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                // On the key-down of Back, the screen returns to CountTimer directly. This path
                // skips the ad-count check that the up arrow performs.
                Log.d("Timer", "showInterstitial BackKey");

                Intent intent = new Intent(me, CountTimer.class);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
                aMe.finish();
            }
        }
        // On LGE devices every key event is reported as handled, so the default dispatch never
        // runs. On other devices the event also goes to the superclass.
        if("LGE".equalsIgnoreCase(android.os.Build.BRAND)){
            // すべて無処理とする。
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // リターン処理
        if (item.getItemId() == android.R.id.home) {

            // 広告表示回数に達した場合
            if (bShowAd(aMe) == true) {
                /*
                 * ・広告表示回数の削除
                 */
                SharedPreferences.Editor editor = me.getSharedPreferences(CountTimer.PREF_NAME, MODE_PRIVATE).edit();
                // Removing the key resets the count, because the next getInt falls back to 0.
                editor.remove(KEY_LAUNCH_AD_TIMES);
                editor.commit();
                if (isShowAd() == true) {
                    boolean is_banner = mFirebaseRemoteConfig.getBoolean(Constants.sBannerConfigKey);
                    if (is_banner == true) {
                        String val = mFirebaseRemoteConfig.getString(Constants.sAdNetworkConfigKey);
                        Integer.parseInt(val);
                    }
                }
            }

            // The up arrow always returns to CountTimer, whether or not the threshold was reached.
            Intent intent = new Intent(me, CountTimer.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            aMe.finish();
            return true;

            // 履歴のクリア
        } else if (item.getItemId() == R.id.action_clear) {

            // テーブル削除
            mCountTimerDB.execSQL(me, "DROP TABLE IF EXISTS history");
            // テーブル作成
            String createSql = "CREATE TABLE IF NOT EXISTS history (_id integer not null, name text,value text,date_y integer not null,date_m integer not null,date_d integer not null,time_h integer not null,time_m integer not null,time_s integer not null,primary key(_id));";
            // Clearing drops the table and recreates it with the same columns, followed by its
            // date index, so later inserts and queries keep working.
            mCountTimerDB.execSQL(me, createSql);
            // 追加SQL
            String sqlCreateIndex = "CREATE INDEX IF NOT EXISTS history_index ON history (date_y, date_m, date_d)";
            mCountTimerDB.execSQL(me, sqlCreateIndex);

            // A fresh list discards the old rows. arrVal keeps its previous contents, but an empty
            // table adds no rows, so none can be clicked.
            list = new ArrayList();

            getData();
            setList(listRow = findViewById(R.id.listView));
        }

        // Every menu item, including ones not matched above, is reported as handled.
        return true;
    }

    /** 端末カラー背景色の設定
     * 　@param color このアプリの設定値
     */
    private void setColor(int color){

        // ActionBar
        getSupportActionBar();

        // バナー広告貼り付け位置
        LinearLayout baseLinear = findViewById(R.id.lnearBase);
        // Both views must exist in the current layout. bottomLinear is only used when ads are
        // shown.
        ConstraintLayout bottomLinear = findViewById(R.id.linearBottom);

        // The cases map the same index as the theme switch in onCreate to color resource IDs.
        // These IDs are later passed to the native ad views by ADGAdListener.
        switch(color){
            case 0:
                this.colorPrimary = R.color.colorPrimaryGray;
                this.colorPrimaryDark = R.color.colorPrimaryDarkGray;
                this.colorFont = R.color.colorFontGray;
                break;
            case 1:
                this.colorPrimary = R.color.colorPrimaryLight;
                this.colorPrimaryDark = R.color.colorPrimaryDarkLight;
                this.colorFont = R.color.colorFontLight;
                break;
            case 2:
                this.colorPrimary = R.color.colorPrimaryRed;
                this.colorPrimaryDark = R.color.colorPrimaryDarkRed;
                this.colorFont = R.color.colorFontRed;
                break;
            case 3:
                this.colorPrimary = R.color.colorPrimaryYellow;
                this.colorPrimaryDark = R.color.colorPrimaryDarkYellow;
                this.colorFont = R.color.colorFontYellow;
                break;
            case 4:
                this.colorPrimary = R.color.colorPrimaryBlue;
                this.colorPrimaryDark = R.color.colorPrimaryDarkBlue;
                this.colorFont = R.color.colorFontBlue;
                break;
            case 5:
                this.colorPrimary = R.color.colorPrimaryGreen;
                this.colorPrimaryDark = R.color.colorPrimaryDarkGreen;
                this.colorFont = R.color.colorFontGreen;
                break;
            case 6:
                this.colorPrimary = R.color.colorPrimaryPurple;
                this.colorPrimaryDark = R.color.colorPrimaryDarkPurple;
                this.colorFont = R.color.colorFontPurple;
                break;
            case 7:
                this.colorPrimary = R.color.colorPrimaryBrown;
                this.colorPrimaryDark = R.color.colorPrimaryDarkBrown;
                this.colorFont = R.color.colorFontBrown;
                break;
            case 8:
                this.colorPrimary = R.color.colorPrimaryPink;
                this.colorPrimaryDark = R.color.colorPrimaryDarkPink;
                this.colorFont = R.color.colorFontPink;
                break;
            case 9:
                this.colorPrimary = R.color.colorPrimaryOrange;
                this.colorPrimaryDark = R.color.colorPrimaryDarkOrange;
                this.colorFont = R.color.colorFontOrange;
                break;
            default: break;
        }
        // getString returns the color resource as text, which parseColor turns back into an int.
        // For an index outside 0–9 the fields stay 0, and looking up resource 0 fails.
        baseLinear.setBackgroundColor(Color.parseColor(getString(colorPrimaryDark)));
        if (isShowAd() == true) {
            // Only the ad layout's bottom bar gets the primary color.
            bottomLinear.setBackgroundColor(Color.parseColor(getString(colorPrimary)));
        }
    }

    private void showAd(){

        Locale locale = Locale.getDefault();

        // Returns before any work when the package is Constants.sLululoloTimer and the locale is
        // exactly Japan.
        if(getPackageName().equals(Constants.sLululoloTimer) && locale.equals(Locale.JAPAN)){
            return;
        }

        // Any Throwable from loading the class is swallowed, so a failure does not affect the
        // screen.
        try {
            // AsyncTaskクラスを先にロードしておく
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }
    }

    private void showAdBanner() {
        // Tablets always get the banner. Phones get it in portrait or undefined orientation only.
        // On a landscape phone adView stays null, and the lifecycle null checks skip it.
        if (Common.isTablet(me)) {
            adView = mAdUtil.showAdBanner(me, TAG, mCommon, mFirebaseRemoteConfig);
        } else {
            switch (this.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    adView = mAdUtil.showAdBanner(me, TAG, mCommon, mFirebaseRemoteConfig);
                    break;
                default:
                    adView = mAdUtil.showAdBanner(me, TAG, mCommon, mFirebaseRemoteConfig);
                    break;
            }
        }
    }

    private void showAdAdg() {
        // Remote Configで「android」要素がtrueの場合
        boolean is_five = false;
        // is_five stays false if the config JSON is invalid or lacks "result" or "items.android".
        try {
            // JSON生成
            JSONObject jObject = new JSONObject(mFirebaseRemoteConfig.getString(Constants.sBannerAdgConfigKey));
            // リザルト取得
            String result = jObject.getString("result");
            // アイテム取得
            JSONObject items = jObject.getJSONObject("items");
            is_five = items.getBoolean("android");

            Log.d(TAG, "android: " + is_five);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // fiveAd
        if (is_five) {
            // FiveAdを使用する場合
            final FiveAdConfig fiveAdConfig = new FiveAdConfig(getString(R.string.five_app_id));
            // The test-mode resource flag also controls the test devices and ADG test mode below.
            if (getResources().getBoolean(R.bool.adg_test_mode)) {
                fiveAdConfig.isTest = true;
            }
            FiveAd.initialize(this, fiveAdConfig);
        }
        final Display display =  aMe.getWindowManager().getDefaultDisplay();
        //それぞれ、スクリーンの横幅と縦幅を取得
        final Point point = new Point(0, 0);
        // getRealSize measures the full screen including system bars, in pixels.
        display.getRealSize(point);
        // 端末の密度を取得
        final float density = me.getResources().getDisplayMetrics().density;
        // 端末の密度を元に、SDKから渡された広告サイズのdp値をピクセル値に補正する
        float width = point.x / density;
        float scale = width / 320f;
        float height = 50 * scale;

        //通常時のAdView取得
        final FrameLayout adRl = findViewById(R.id.ad_container);
        // In landscape the measured size is replaced by a fixed 256x40 frame at scale 0.8.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向き
            // サイズを256×40で指定
            width = 256;
            height = 40;
            scale = 0.8f;
        }
        final LinearLayout parentLayout = findViewById(R.id.ad);
        adg = new ADG(this);
        adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize((int) width, (int) height));
        adg.setAdScale(scale);

        // With is_five, the plain location ID is used and the native container is hidden.
        // Otherwise the native location ID is used with parts responses, and ADGAdListener places
        // the native views in the visible container.
        if (is_five) {
            adg.setLocationId(getString(R.string.adg_location_id));
            adRl.setVisibility(View.GONE);
        } else {
            // 「android」要素がfalseの場合
            //Facebook広告側のデバイスID設定
            if (getResources().getBoolean(R.bool.adg_test_mode)) {
                AdSettings.addTestDevice("374bc594-36e1-4b61-b02e-1a837055df43");
                AdSettings.addTestDevice("959ca5f2-6db7-4275-b068-5cdc2fbda047");
            }
            //ADGeneration側の広告枠設定
            adg.setLocationId(getString(R.string.adg_native_id));
            //Facebook広告のネイティブ広告のパーツを表示する
            adg.setUsePartsResponse(true);
            //標準のi（情報アイコン）を非表示
            adg.setInformationIconViewDefault(false);
            //広告コンテナを表示する
            adRl.setVisibility(View.VISIBLE);
        }
        // Ads are not requested here. Loading starts when onResume calls adg.start.
        adg.setAdListener(new ADGAdListener());
        // 背景色
        adg.setBackgroundColor(getResources().getColor(R.color.adg_background_color));
        //テストモード
        if (getResources().getBoolean(R.bool.adg_test_mode)) {
            adg.setEnableTestMode(true);
        } else {
            adg.setEnableTestMode(false);
        }
        // The ADG view goes into R.id.ad, while native responses go into R.id.ad_container.
        parentLayout.addView(adg);
    }

    private void showAdFan() {
        // The instance is kept in a field so onAdLoaded can compare it with the ad it receives.
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fan_placement_id));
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
                // Native Banner Ad Container!
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    // Ignores a callback for any ad other than the current field value, such as an
                    // older request.
                    return;
                }
                // インフレート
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
        // Configure the ad and set listener.
        NativeAdBase.NativeAdLoadConfigBuilder config = nativeBannerAd.buildLoadAdConfig();
        // The listener is attached through the load config, so every callback above applies to
        // this load only.
        nativeBannerAd.loadAd(
                config
                        .withAdListener(nativeAdListener)
                        .build());
    }

    /**
     * unregisterView clears any earlier registration before new views are bound. Each call adds
     * another inflated view to the container.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {
        // ビューのクリーンアップ
        nativeBannerAd.unregisterView();
        // 広告コンテナの取得
        NativeAdLayout adContainer = findViewById(R.id.native_banner_ad_container);
        // Add the ad view to your activity layout
        LinearLayout adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_fan_50, adContainer, false);
        // The layout is inflated without attaching, so the parent's layout params are used before
        // the view is added explicitly.
        adContainer.addView(adView);
        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE hides the button when there is no call to action but keeps its space in the
        // layout.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the button are registered as clickable. The MediaView receives the
        // icon.
        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews);
    }

    private void loadInterstitialFan() {

    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume(){
        super.onResume();

        // adView is null unless showAdBanner created it, and adg is null unless showAdAdg ran.
        // This is also where the ADG banner's first load starts.
        if(adView != null) {
            adView.setVisibility(View.VISIBLE);
            adView.resume();
        }
        if(adg != null){
            adg.start();
        }
    }

    @Override
    public void onPause(){

        // Pauses ad views before super.onPause, mirroring onResume.
        if(adView != null) {
            adView.setVisibility(View.INVISIBLE);
            adView.pause();
        }
        if(adg != null){
            adg.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Cleanup runs only if isShowAd is still true at destroy time.
        if (isShowAd() == true) {
            if (adView != null) {
                adView.destroy();
            }
            if (adg != null){
                adg.stop();
            }
        }
        super.onDestroy();
    }

    // リスト表示
    public void setList(ListView listView)
    {
        // A new adapter over the current list is built on each call, using the platform's two-line
        // item layout.
        adapter = new CountTimerHistoryAdapter(aMe, android.R.layout.simple_list_item_2, list);
        listView.setAdapter(adapter);
    }

    private AdListener interstitialAdListener = new AdListener(){
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // When the ad closes, the screen returns to CountTimer and finishes, as the back key
            // does.
            Intent intent = new Intent(me, CountTimer.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            aMe.finish();
            // the interstitial ad being closed
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // the interstitial ad being Opened
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    };

    private void getData() {
        // The query orders by _id descending with the limit "0,50", meaning offset 0 and count 50.
        // With 80 rows, the 50 highest IDs are returned.
        String[] columns = {"_id", "value"};
        // 履歴　DESC - 50件
        Cursor c = mCountTimerDB.query("history", columns, null, null, null, null, "_id DESC", "0,50");

        // ベースとなる文字列を取得
        String gStrBase = "";
        String valResult = "";

        // 履歴が存在する場合
        if (c.moveToFirst()) {
            // 配列で返す
            arrVal = new String[c.getCount()];
            int i = 0;

            do {
                valResult = c.getString(c.getColumnIndex("value"));
                arrVal[i] = valResult;

                // 変換
                int count = 0;
                // A stored value that is not an integer makes valueOf throw here.
                count = Integer.valueOf(valResult);

                // 秒数変換
                mCommon.getSecondConvert(valResult);

                // 時分秒フォーマット変換
                gStrBase = mCommon.getTimeFormat(valResult);

                CountTimerHistoryUtil countTimerHistoryUtil = new CountTimerHistoryUtil();
                countTimerHistoryUtil.setTxtVal1(gStrBase);
                list.add(countTimerHistoryUtil);

                i = i + 1;

            } while (c.moveToNext());
        }

        // The cursor is closed whether or not any rows were found.
        c.close();

    }

    private void showProgressDialog() {
        // The spinner is non-cancellable and indeterminate, so the user cannot dismiss it.
        mProgressDialog = new ProgressDialog(me);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.reward_dialog_loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
    }

    private void displayUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
    }

    /**
     * 広告受信リスナー・ADGenerations
     */
    class ADGAdListener extends ADGListener {

        /**
         * This TAG hides the outer TAG, so these callbacks log under their own name.
         */
        private static final String TAG = "ADGListener";

        @Override
        public void onReceiveAd() {
            Log.d(TAG, "Received an ad.");
        }

        @Override
        public void onReceiveAd(Object nativeAd) {
            // A native response is rendered by its type: ADGNativeAd or the FAN NativeBannerAd.
            // Landscape chooses the 32-high layout and any other orientation the 50-high one.
            Log.d(TAG, "Received an native ad.");
            ViewGroup adLayout = null;
            // レスポンスがADGNativeAdの場合
            if (nativeAd instanceof ADGNativeAd) {
                // アイコン画像の幅・画像画像
                int layoutId;
                // 横向き
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutId = R.layout.native_adg_32;
                } else {
                    layoutId = R.layout.native_adg_50;
                }
                final ADGNativeAdView adgAdLayout = new ADGNativeAdView(me, layoutId);
                // The resource IDs come from setColor. Before setColor runs they are 0.
                adgAdLayout.apply((ADGNativeAd) nativeAd, colorPrimaryDark, colorFont, colorPrimary);
                adLayout = adgAdLayout;
                // レスポンスがFAN(Facebook Audience Network)の場合
            } else if (nativeAd instanceof NativeBannerAd) {
                // 横向き
                int layoutId;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutId = R.layout.native_fan_32;
                } else {
                    layoutId = R.layout.native_fan_50;
                }
                final FBNativeBannerAdView fbAdLayout = new FBNativeBannerAdView(getApplicationContext(), layoutId);
                fbAdLayout.apply((NativeBannerAd) nativeAd, colorPrimaryDark, colorFont, colorPrimary);
                adLayout = fbAdLayout;
            }
            // 広告を表示
            if (adLayout != null) {
                // Registers the view with adg for removal on reload, then shows it in the native
                // container.
                adg.setAutomaticallyRemoveOnReload(adLayout);
                final FrameLayout adContainerLayout = findViewById(R.id.ad_container);
                adContainerLayout.addView(adLayout);
                adContainerLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
            Log.d(TAG, "Failed to receive an ad.");
            // NO_AD falls through to EXCEED_LIMIT, and NEED_CONNECTION also just stops. Only other
            // error codes call start to resume refreshing, and only while adg exists.
            switch (errorCode) {
                case NO_AD:
                    // 広告リクエストの上限を超過した場合
                case EXCEED_LIMIT:
                    break;
                // ネットワーク接続に問題がある場合
                case NEED_CONNECTION:
                    break;
                default:
                    if (adg != null) {
                        // 広告の自動更新を再開する
                        adg.start();
                    }
            }
        }

        @Override
        public void onClickAd() {
            Log.d(TAG, "Did click ad.");
        }
    }

}
