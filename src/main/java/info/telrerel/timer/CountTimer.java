/*
 * Runs a keypad countdown timer that turns into a stopwatch when the entry is "0", and wraps it in
 * launch counting, ads, consent and update checks. Typed digits build an entry of up to five
 * digits, which is saved to preferences and turned into seconds by Common. Start either runs the
 * Chronometer or schedules a daemon java.util.Timer whose 100 ms ticks post to the main-thread
 * handler, count down and keep AlarmService informed. onPause saves the pause time, stopwatch
 * seconds and seconds left, and onResume reads them back to continue either run with the time away
 * subtracted. Launch counters in the PREF_NAME preferences decide when the review dialog and the
 * interstitial appear, and Remote Config picks which banner network to load.
 */
package info.telrerel.timer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.NativeBannerAd;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import info.telrerel.timer.db.CountTimerDB;
import info.telrerel.timer.service.AlarmService;
import info.telrerel.timer.util.AdUtil;
import info.telrerel.timer.util.Common;
import info.telrerel.timer.util.Constants;
import info.telrerel.timer.util.RewardManager;
import info.telrerel.timer.util.VersionUtil;
import info.telrerel.timer.view.ADGNativeAdView;
import info.telrerel.timer.view.FBNativeBannerAdView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most instance fields are state shared by the keypad listeners, the countdown ticks posted to
 * handler and the pause and resume lifecycle methods, while the static fields keep launch
 * counters, the vibration setting and the store URL for the static dialog helpers.
 */
public class CountTimer extends AppCompatActivity {
    private static final String TAG = "CountTimer";
    /**
     * Serves as both a preferences file name and the boolean key inside it. onCreate reads it into
     * PREF_STARTING_FLG and then writes true, and only the back-key path writes false, so it reads
     * false only on a first run or after the last run ended through Back.
     */
    private static final String STARTING_FLG = "starting_flg";
    /* Preferences */
    static final String PREF_NAME = "RateThisApp";

    /**
     * レビューを開始するまでの起動回数
     */
    public static final int LAUNCH_TIMES = 11;
    /**
     * bShowAd needs the interstitial launch count at or above this, so with a count of 2 the
     * second counted launch is the first one that qualifies.
     */
    static final int LAUNCH_AD_TIMES = 2;
    /**
     * Counted launches toward the review dialog, raised in onCreate and removed by the dialog's
     * Cancel button.
     */
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    /**
     * Counted launches toward the interstitial, raised by showAd and removed when the back key
     * shows the interstitial.
     */
    static final String KEY_LAUNCH_AD_TIMES = "ad_launch_times";
    /**
     * Once true, the review dialog is never offered again, because onCreate loads it into mOptOut
     * on each creation.
     */
    private static final String KEY_OPT_OUT = "rta_opt_out";
    /* 定数値設定 */
    private static final int UPDATE_REQUEST_CODE = 58;

    /* グローバル変数 */
    // 共通メソッド
    private static Common  mCommon ;

    // 設定を使用するためのオブジェクト
    private SharedPreferences sp;
    /**
     * Editor shared by several methods; each use first reassigns it from the file it writes and
     * commits straight away, so no edit is left pending between methods.
     */
    private SharedPreferences.Editor ed;
    private SharedPreferences sPref;

    /**
     * Handle on the Common.sAlarmFlg file, whose flag records whether AlarmService was started;
     * onCreate stops a leftover service when it reads ALARM_ON.
     */
    private SharedPreferences spAlarm;

    // 本体(iconLoot)
    private Context me = this;
    /**
     * Both alias this activity, so the anonymous listeners below can hand it on as a Context or an
     * Activity.
     */
    private Activity aMe = this;

    /**
     * Static and reloaded from the pref_vib setting in each onCreate; setVib does nothing while it
     * is false.
     */
    private static Boolean VIB_SETTING = true; // [setting] Default true
    private MenuItem mRewardMenuItem;

    // Google Mobile Ads
    private RewardManager mRewardManager;
    private RewardedAd rewardedAd;
    private ProgressDialog mProgressDialog;

    /**
     * Loaded from PREF_NAME in onCreate and kept static so the static bShowRateDialog can read
     * them.
     */
    private static int mLaunchTimes = 0;
    private static boolean mOptOut = false;
    static int mLaunchAdTimes = 0;

    /**
     * Value of STARTING_FLG as read in onCreate before it is overwritten with true; only while it
     * is false do the review and interstitial launch counters grow.
     */
    private static Boolean PREF_STARTING_FLG = true;

    // Timer
    private Button btn8, btn7, btn6, btn5, btn4, btn3, btn2, btn1, btn0, btn00, btnC, btnStartStop;
    private MaterialButton btn9;
    private TextView txtVal; // Timer Setting Label
    private CountTimerDB mCountTimerDB;
    private Handler handler = new Handler();
    /**
     * True while the Chronometer stopwatch runs; setVisible stops the stopwatch and resets this
     * before showing the countdown label.
     */
    private boolean bPlay = false;
    /**
     * Seconds elapsed in the current countdown, raised by 0.1 on each 100 ms tick and rounded half
     * up when shown; a pause cancels the ticks but keeps this value, so the next Start continues
     * from it.
     */
    private float fLaptime = 0;
    private Intent alarmService;
    /**
     * The typed digits as an integer, for example "130" gives 130; iTimeVal holds the same entry
     * after Common.getSecondConvert and is the length the countdown starts from.
     */
    private int iTime = 0;
    private int iTimeVal = 0;
    /**
     * Stopwatch base marks in SystemClock.elapsedRealtime milliseconds; their difference at a
     * pause is the time carried into the next start.
     */
    private long lStartTime = 0;
    private long lStopTime = 0;
    /**
     * True until the stopwatch first starts after a clear, so that start begins from zero instead
     * of adding an old offset.
     */
    private boolean bClear = true;
    private Chronometer chronometer;
    private PowerManager.WakeLock lock;
    private PowerManager pm;
    private Vibrator vibrator;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Seconds left on the countdown as last shown; it is the value handed to AlarmService and the
     * one pauseTimer saves as the rest count.
     */
    private int outputValue = 0;

    /**
     * Repeat index for Vibrator.vibrate; -1 plays the pattern once without repeating.
     */
    private int iNoRepeat = -1;
    private int iRepeat = 0;

    /**
     * Non-null while a countdown is scheduled; the Start/Pause handler uses a null test on it to
     * choose between starting and pausing.
     */
    private Timer timer;
    /**
     * "0" marks an empty entry; Start with this value runs the stopwatch, and any other entry runs
     * the countdown.
     */
    private String sInit = "0";
    private String sVal = "0";

    // firebase RemoteConfig
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    // Start Color Values
    private final int COLOR_DARK = 0;
    private final int COLOR_LIGHT = 1;
    private final int COLOR_RED = 2;
    private final int COLOR_YELLOW = 3;
    private final int COLOR_BLUE = 4;
    private final int COLOR_GREEN = 5;

    /**
     * Theme index read from the pref_color setting in onCreate; 0 to 5 have the constants above,
     * and 6 to 9 are matched by literal cases in onCreate and setColor.
     */
    private int COLOR;
    /**
     * Color resource ids chosen by setColor and reused for the menu icon tint and the native ad
     * views.
     */
    private int colorPrimary = 0;
    private int colorPrimaryDark = 0;
    private int colorFont = 0;

    // Start Font Values
    private final int FONT_ROBOTO = 0;
    private final int FONT_SERIF = 1;
    private final int FONT_SANS_SERIF = 2;
    private final int FONT_SERIF_BOLD = 3;
    private final int FONT_SERIF_ITALIC = 4;
    private final int FONT_SANS_SERIF_BOLD = 5;
    private final int FONT_SANS_SERIF_ITALIC = 6;
    private final int FONT_DEFAULT = 7;
    /**
     * Font index read from the pref_font setting and applied to every key and label by setFont.
     */
    private int FONT;
    private boolean bMannerMode = false;
    /**
     * True when the entry came from the Constants.EXTRA_VAL preference in onCreate; setData then
     * skips the history insert, and the C key sets it back to false.
     */
    private boolean bExist = false;
    /**
     * Set by showAd once the interstitial spot is registered and started; the back key shows the
     * interstitial only while this is true.
     */
    boolean bImInterstitialShow = false;
    /**
     * False while a stopwatch or countdown runs; pauseTimer saves it, and resumeTimer returns
     * early when the saved value is true.
     */
    private boolean isStop = true;

    // Admob
    private AdView adView;

    // Facebook Ad Network
    private com.facebook.ads.AdView adViewFan;

    // AdGeneration
    private ADG adg;

    // UserMessagingPlatform
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;

    private class mainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private AdUtil mAdUtil;

    // 秒数測定
    private long accuracy = 20;

    // AppUrl
    private static String sAppUrl;

    /**
     * True once the count kept by showAd reaches LAUNCH_AD_TIMES, for example 2 of 2;
     * mLaunchAdTimes is refreshed only when showAd runs.
     */
    static boolean bShowAd(Context context){
        if(mLaunchAdTimes >= LAUNCH_AD_TIMES){
            return true;
        }else{
            return false;
        }
    }
    /**
     * An opt-out always wins; otherwise the dialog is due once counted launches reach
     * LAUNCH_TIMES, so 10 gives false and 11 gives true.
     */
    private static boolean bShowRateDialog()
    {
        if(mOptOut){
            return false;
        }
        if(mLaunchTimes >= LAUNCH_TIMES){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Each of the three buttons finishes the activity, so the dialog takes the place of the normal
     * exit, and me must be an Activity for that cast. Yes and No both opt out for good, while
     * Cancel only clears the launch count so the dialog comes back after LAUNCH_TIMES more counted
     * launches.
     */
    public static void showRateDialog(final Context me){
        //ダイアログを作成
        AlertDialog.Builder ad = new AlertDialog.Builder(me); // 作成１
        ad.setTitle(R.string.actionbar_review);    // タイトル設定
        ad.setMessage(R.string.dialog_review_summary);    // 内容(メッセージ)設定
        ad.setCancelable(false);

        // OK(肯定的な)ボタンの処理
        ad.setPositiveButton(R.string.dialog_review_yes, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // OKボタンタップ時の処理
                //レビューURLに飛ばす
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // sAppUrl is built at the end of onCreate from the app_url string and the package
                // name, so the dialog can only open after onCreate has run.
                intent.setData(Uri.parse(sAppUrl));
                me.startActivity(intent);
                setOptOut(me, true);
                dialog.cancel();
                // 自アクティビティ終了
                ((Activity)me).finish();
            }
        });

        // NO(否定的な)ボタンの処理
        ad.setNegativeButton(R.string.dialog_review_no, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // NOボタンタップ時の処理
                // 次回起動以降表示しないようにする
                setOptOut(me, true);
                dialog.cancel();
                // 自アクティビティ終了
                ((Activity)me).finish();
            }
        });

        //CANCEL(中立的な)ボタンの処理
        ad.setNeutralButton(R.string.dialog_review_cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // CANCELボタンタップ時の処理
                // 起動回数のみを初期化する
                clearSharedPreferences(me);
                dialog.cancel();
                // 自アクティビティ終了
                ((Activity)me).finish();
            }
        });
        ad.create()
         .show();
    }
    /**
     * レビュー開始までの起動回数をクリア
     */
    private static void clearSharedPreferences(Context context){
        // Removing the key makes the next read fall back to 0; the opt-out flag in the same file
        // is left as it was.
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_LAUNCH_TIMES);
        // commit writes synchronously, so the cleared count is stored before the dialog's finish
        // call.
        editor.commit();
    }
    /**
     * Only ever called with true here; onCreate loads the stored flag into mOptOut on every later
     * creation.
     */
    private static void setOptOut(Context context, boolean optOut){
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_OPT_OUT, optOut);
        editor.commit();
    }

    /**
     * 戻る・HOMEキー押下時の処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 戻るボタンの処理
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only key-down events are acted on; key-up events and any other keys go straight to
            // super at the end.
            switch (event.getKeyCode()) {
                // KEYCODE_HOME has no statements of its own and falls through into the Back
                // handling.
                case KeyEvent.KEYCODE_HOME:
                    // HOME ボタンが押された時の処理
                case KeyEvent.KEYCODE_BACK:
                    // Back ボタンが押された時の処理
                    // レビュー起動回数に達していたなら
                    if (bShowRateDialog()) {
                        // The review dialog takes precedence over both the interstitial and the
                        // starting-flag reset, and its buttons finish the activity.
                        showRateDialog(me);
                    } else {
                        // 全画面広告表示設定
                        if(isShowAd()) {
                            Locale   locale = Locale.getDefault();
                            // The interstitial path runs only for the Constants.sLululoloTimer
                            // package in a Japanese locale, and only after showAd registered the
                            // spot during this run.
                            if (getPackageName().equals(Constants.sLululoloTimer) && locale.equals(Locale.JAPAN)
                                    && bImInterstitialShow) {
                                SharedPreferences preferences = me.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                // Clearing the ad launch count makes the next interstitial wait
                                // until the count reaches LAUNCH_AD_TIMES again.
                                editor.remove(KEY_LAUNCH_AD_TIMES);
                                editor.commit();

                                ImobileSdkAd.showAdForce(this, Constants.IM_SPOT_ID, new ImobileSdkAdListener() {
                                    /**
                                     * Interstitial広告 閉じるボタン
                                     */
                                    @Override
                                    public void onAdCloseCompleted() {
                                        finish();
                                    }
                                });
                                // Consuming the key keeps super from closing the activity at once;
                                // finish runs only from the interstitial's close callback.
                                return true;
                            }
                        }
                        // 初回起動フラグを解除
                        SharedPreferences.Editor editor = me.getSharedPreferences(STARTING_FLG, Context.MODE_PRIVATE).edit();
                        // Writing false makes the next onCreate treat its start as a counted
                        // launch for both the review and the interstitial counters.
                        editor.putBoolean(STARTING_FLG, false);
                        editor.commit();
                        finish();
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * テンキー押下処理
     * @param str 現在の値
     * @param strNumber 押下された数字
     * @return 更新後の値
     */
    private String setVal(String str, String strNumber){
        // A digit replaces the "0" placeholder; otherwise it is appended, dropping the oldest
        // digit first once five are held. For example "7" then "5" gives "75", and "12345" then
        // "6" gives "23456".
        if(!str.equals(sInit)){
            if(str.length() >= 5){
                strNumber = str.substring(1) + strNumber;
            }else{
                strNumber = str + strNumber;
            }
        }
        // Integer.valueOf parses the whole string, so an entry such as "00" gives 0 while the
        // string itself stays "00".
        iTime = Integer.valueOf(strNumber);
        // 入力された値を秒に変換
        iTimeVal = mCommon.getSecondConvert(strNumber);

        // Preferenceへの保存
        sp = getSharedPreferences(Common.sValData, Context.MODE_PRIVATE);
        // Committed under Common.sValData so onCreate can restore the entry when the activity is
        // created again.
        ed = sp.edit();
        ed.putString(Common.sValData, strNumber);
        ed.commit();

        return strNumber;
    }
    /**
     * バイブレーション処理
     */
    private void setVib(long[] pattern, int iRepeat){
        // バイブレーションの設定がtrueならば
        if(VIB_SETTING){
            // Every caller in this class passes Common.arrClick with iNoRepeat, so each key press
            // plays the click pattern once.
            vibrator.vibrate(pattern, iRepeat);
        }
    }
    /**
     * Returns the screen to the countdown label: a running stopwatch is stopped and hidden. If a
     * countdown Timer exists, AlarmService is stopped and the Timer is cancelled and replaced by a
     * new daemon Timer with nothing scheduled.
     */
    private void setVisible(){
        if(bPlay) {
            chronometer.stop();
            bPlay = false;
        }
        txtVal.setVisibility(View.VISIBLE);
        chronometer.setVisibility(View.INVISIBLE);
        if(timer != null) {
            stopService(alarmService);

            timer.cancel();
            timer = null;
            timer = new Timer(true);
        }
    }
    /**
     * Only the digit and C keys are toggled; btnStartStop stays clickable so a running countdown
     * or stopwatch can still be paused or stopped.
     */
    private void setEnabled(boolean b){
        btn9.setClickable(b);
        btn8.setClickable(b);
        btn7.setClickable(b);
        btn6.setClickable(b);
        btn5.setClickable(b);
        btn4.setClickable(b);
        btn3.setClickable(b);
        btn2.setClickable(b);
        btn1.setClickable(b);
        btn0.setClickable(b);
        btn00.setClickable(b);
        btnC.setClickable(b);
    }
    /**
     * Ads appear unless the app was purchased or RewardManager reports an active reward; the same
     * answer picks the layout in onCreate and the bottom-bar tint in setColor.
     */
    private boolean isShowAd(){
        if(mCommon.getPurchase(me)){
          return false;
        }
        return !mRewardManager.isReward();
    }
    private boolean isPurchased(){
        if(mCommon.getPurchase(me)){
            return true;
        }
        return false;
    }
    private void setRewardMenuEnabled(boolean isEnabled) {
        // mRewardMenuItem is set only in onPrepareOptionsMenu, so calls made before the menu
        // exists return without effect.
        if (mRewardMenuItem == null) {
            return;
        }

        Drawable drawable = getResources().getDrawable(R.drawable.ic_ondemand_video_24);
        // 192: 75%, 64: 25%
        drawable.setAlpha(isEnabled ? 192 : 64);
        // SRC_ATOP tints only the icon's visible pixels with the light font color and keeps the
        // alpha chosen above.
        drawable.setColorFilter(getResources().getColor(R.color.colorFontLight), PorterDuff.Mode.SRC_ATOP); // アイコンの色変更
        mRewardMenuItem.setIcon(drawable);
        mRewardMenuItem.setEnabled(isEnabled);
    }
    /**
     * Loads one rewarded ad and shows it as soon as it arrives. The caller must have created and
     * shown mProgressDialog first, because both callbacks dismiss it.
     */
    private void loadRewardedVideoAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        RewardedAd.load(this,getString(R.string.admob_reward_id),
                        adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        mProgressDialog.dismiss();
                        rewardedAd = null;
                        // The load error's message is shown in a Snackbar on the coordinator
                        // layout, and rewardedAd stays null.
                        Snackbar.make(findViewById(R.id.coordinatorLoot),loadAdError.getMessage(), Snackbar.LENGTH_LONG)
                                .show();

                    }
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(ad);
                        mProgressDialog.dismiss();
                        rewardedAd=ad;
                        if(rewardedAd != null){
                            rewardedAd.show(aMe, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // setNow records the reward so isShowAd turns false; the ad
                                    // container is hidden and the menu rebuilt, so
                                    // onPrepareOptionsMenu dims the reward item.
                                    mRewardManager.setNow();
                                    setAdVisible(false);
                                    invalidateOptionsMenu();
                                }
                            });
                        }
                    }
                });

    }
    /**
     * Places an AdGeneration ad in R.id.ad. A Remote Config JSON value chooses the FIVE banner
     * when items.android is true, or the native-ad path otherwise; a JSON parse failure also leads
     * to the native path.
     */
    private void showAdAdg(){
        // FIVE (AdGeneration)
        boolean isFiveAd = false;
        try {
            JSONObject json = new JSONObject(mFirebaseRemoteConfig.getString(Constants.sBannerAdgConfigKey));
            String result = json.getString("result");
            isFiveAd = json.getJSONObject("items").getBoolean("android");
            Log.d(TAG, "android: " + isFiveAd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(isFiveAd) {
            FiveAdConfig config = new FiveAdConfig(getString(R.string.five_app_id));
            if (getResources().getBoolean(R.bool.adg_test_mode)) {
                // テスト広告配信に変更する場合、isTestをtrueに変更する。
                config.isTest = true;
            }
            FiveAd.initialize(this, config);
        }

        // The banner width follows the real screen width in dp, scaled from a 320 by 50 base. For
        // example 1080 px at density 3.0 gives 360 dp, a scale of 1.125 and a height of 56.25,
        // which the cast turns into 56.
        Display   display = aMe.getWindowManager()
                                 .getDefaultDisplay();
        Point outSize = new Point();
        display.getRealSize(outSize);
        float density = getResources().getDisplayMetrics().density;
        float widthDp = outSize.x / density;
        float scale   = widthDp / 320f;
        float height  = 50 * scale;
        FrameLayout containerLayout = findViewById(R.id.ad_container);
        // Landscape uses a fixed 256 by 40 frame at scale 0.8 and sets the native container to 40
        // dp, converted to pixels with the screen density.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = 40;
            ViewGroup.LayoutParams layoutParams = containerLayout.getLayoutParams();
            layoutParams.height = (int) (40 * density);
            containerLayout.setLayoutParams(layoutParams);
            widthDp = 256;
            scale = 0.8f;
        }
        ViewGroup container = findViewById(R.id.ad);

        // AdGeneration
        adg = new ADG(this);
        adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize((int)widthDp, (int)height));

        // 広告のスケールを指定する場合は下記メソッドを使用する
        adg.setAdScale(scale);

        // The FIVE banner is drawn by adg itself, so the native container is hidden; the native
        // path asks for parts responses so ADGAdListener can build its own view into ad_container.
        if(isFiveAd){
            adg.setLocationId(getString(R.string.adg_location_id));
            containerLayout.setVisibility(View.GONE);
        }else {

            if (getResources().getBoolean(R.bool.adg_test_mode)) {
                AdSettings.addTestDevice("374bc594-36e1-4b61-b02e-1a837055df43");
                AdSettings.addTestDevice("959ca5f2-6db7-4275-b068-5cdc2fbda047");
            }

            adg.setLocationId(getString(R.string.adg_native_id));
            adg.setUsePartsResponse(true); // partsレスポンスを有効にする
            adg.setInformationIconViewDefault(false);
            containerLayout.setVisibility(View.VISIBLE);
        }

        // ADGAdListener places native ads on screen and restarts loading after most errors.
        adg.setAdListener(new ADGAdListener());

        adg.setBackgroundColor(getResources().getColor(R.color.adg_background_color));

        // テストモードの設定
        adg.setEnableTestMode(getResources().getBoolean(R.bool.adg_test_mode));
        // The ADG view is added to R.id.ad on both paths; native content is placed separately in
        // ad_container by the listener.
        container.addView(adg);
    }
    /**
     * Shows a Facebook banner, 50 high or 90 on tablets. An earlier view is removed first, so
     * repeated calls from setAdVisible do not stack banners.
     */
    private void showAdFan(){
        AdSize adsize = AdSize.BANNER_HEIGHT_50;
        // スクリーンサイズからAdViewの高さを決める
        if(Common.isTablet(me)) {
            adsize = AdSize.BANNER_HEIGHT_90;
        }

        ViewGroup container = findViewById(R.id.ad);

        // 既存のアドビューを削除
        if (adViewFan != null) {
            container.removeView(adViewFan);
            adViewFan = null;
        }

        AdSettings.addTestDevice("959ca5f2-6db7-4275-b068-5cdc2fbda047");
        adViewFan = new com.facebook.ads.AdView(this, getString(R.string.fan_placement_id), adsize);
        container.addView(adViewFan);
        adViewFan.loadAd();
    }
    /**
     * Shows no banner and keeps the interstitial launch count. For the Constants.sLululoloTimer
     * package in a Japanese locale it also registers and starts the interstitial spot once the
     * count qualifies, and the back key shows it later.
     */
    private void showAd(){
        Locale   locale = Locale.getDefault();
        if(getPackageName().equals(Constants.sLululoloTimer) && locale.equals(Locale.JAPAN)){
            SharedPreferences sharedPreferences =
                    me.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            // The count grows only when PREF_STARTING_FLG is false; for example a stored 1 becomes
            // 2, and bShowAd then returns true.
            if (!PREF_STARTING_FLG) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(KEY_LAUNCH_AD_TIMES, (sharedPreferences.getInt(KEY_LAUNCH_AD_TIMES, 0) + 1));
                editor.commit();
            }
            mLaunchAdTimes = sharedPreferences.getInt(KEY_LAUNCH_AD_TIMES, 0);
            if(bShowAd(me)) {
                ImobileSdkAd.registerSpot(this, Constants.IM_PUBLISHER_ID, Constants.IM_MEDIA_ID, Constants.IM_SPOT_ID);
                // The callbacks here are empty; the back key supplies its own close callback when
                // it shows the interstitial.
                ImobileSdkAd.setImobileSdkAdListener(Constants.IM_SPOT_ID, new ImobileSdkAdListener() {
                    @Override
                    public void onAdReadyCompleted() {
                    }

                    @Override
                    public void onAdShowCompleted() {
                    }

                    @Override
                    public void onAdCliclkCompleted() {
                    }

                    @Override
                    public void onAdCloseCompleted() {
                    }

                    @Override
                    public void onFailed(FailNotificationReason arg0) {
                    }
                });
                ImobileSdkAd.start(Constants.IM_SPOT_ID);
                // bImInterstitialShow tells dispatchKeyEvent whether the spot was prepared during
                // this run.
                bImInterstitialShow = true;
            }else{
                bImInterstitialShow = false;
            }
        }else{
            // プリファレンスにて設定
            SharedPreferences sharedPreferences =
                    me.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            if (!PREF_STARTING_FLG) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(KEY_LAUNCH_AD_TIMES, (sharedPreferences.getInt(KEY_LAUNCH_AD_TIMES, 0) + 1));
                editor.commit();
            }
            mLaunchAdTimes = sharedPreferences.getInt(KEY_LAUNCH_AD_TIMES, 0);
        }
    }
    /**
     * AdUtil builds the AdMob banner and returns its view. Tablets get it in any orientation and
     * phones only outside landscape; in landscape adView keeps whatever value it had.
     */
    private void showAdBanner(){
        // 横画面のスマートフォンではバナーを表示しない
        if(Common.isTablet(me)){
            adView = mAdUtil.showAdBanner(me, "CountTimer", mCommon, mFirebaseRemoteConfig);
        }else{
            switch (getResources().getConfiguration().orientation){
                case Configuration.ORIENTATION_LANDSCAPE:
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                default:
                    adView = mAdUtil.showAdBanner(me, "CountTimer", mCommon, mFirebaseRemoteConfig);
                    break;
            }
        }
    }

    /**
     * Continues a countdown for resumeTimer: iRestVal is the saved seconds left and iProceedVal
     * the whole seconds spent away. The old service and Timer are stopped first so that only one
     * countdown ticks.
     */
    private void startTimer(final int iRestVal, final int iProceedVal){
        stopService(alarmService);
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        // iVal is the number of seconds the countdown shows after restarting. fLaptime is reset
        // first so the first notification value equals iVal, and iVal becomes the whole of the
        // countdown, so a later Pause and Start carry on from what is left.
        final int iVal = iRestVal - iProceedVal;
        fLaptime = 0;
        iTimeVal = iVal;
        timer = new Timer(true);

        // notifcation
        outputValue = iVal - new BigDecimal(fLaptime).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        // The "key_val" extra carries the remaining seconds to AlarmService each time the service
        // is started.
        alarmService.putExtra("key_val", outputValue);
        /**
         * Android 8.0以降はバックグラウンドからstartService()を呼び出すと
         * IllegalStateException 例外がスローされるため、startForegroundService()を使用する。
         */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundService(alarmService);
        }else{
            startService(alarmService);
        }

        // 動作サービス識別用Preferenceへの保存
        spAlarm = getSharedPreferences(Common.sAlarmFlg, Context.MODE_PRIVATE);
        ed = spAlarm.edit();
        // ALARM_ON lets the next onCreate stop a service still running from this run.
        ed.putInt(Common.sAlarmFlg, Common.ALARM_ON);
        ed.commit();

        // Keypad edits are blocked while the countdown runs and are enabled again by the stop
        // paths.
        setEnabled(false);
        // The TimerTask runs on the Timer's own background thread, so it only posts to handler,
        // which was created with the activity on the main thread and touches the views there. The
        // first tick comes after 100 ms and then every 100 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rounding half up makes each shown second drop once fLaptime passes the
                        // next half second; for example iVal 10 with fLaptime 2.6 shows 7. The
                        // rounded value rises by at most one per tick, so a positive iVal lands on
                        // 0 exactly.
                        fLaptime += 0.1;
                        BigDecimal bcal = new BigDecimal(fLaptime);
                        outputValue = bcal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                        outputValue = iVal - outputValue;
                        String strVal = mCommon.getTimeFormatFromSecond(outputValue);
                        txtVal.setText(strVal);
                        btnStartStop.setText(getString(R.string.sPause));
                        // At zero the ticks stop and the button shows the stop-alarm label;
                        // pressing it then runs the stop-alarm branch of the Start/Stop handler,
                        // which stops AlarmService and clears the entry.
                        if (outputValue == 0) {
                            // A tick posted before the cancel may still arrive with the timer gone.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }

                            if (btnStartStop.getText().toString().equals(getString(R.string.sStopAlarm))) {
                                stopService(alarmService);
                                timer.cancel();
                                timer = null;
                                btnStartStop.setText(getString(R.string.sStart));
                                lock.release();
                                setEnabled(true);
                            } else {
                                btnStartStop.setText(getString(R.string.sStopAlarm));
                            }
                        }
                    }
                });
            }
        }, 100, 100);
    }
    /**
     * Resets the entry to "0" along with the countdown counters, and stops any countdown together
     * with its service. It leaves a running stopwatch alone, so callers follow it with setVisible;
     * bClear makes the next stopwatch start from zero.
     */
    private void setClear(){
        bClear = true;
        sVal = sInit;
        String strVal = mCommon.getTimeFormat(sVal);
        txtVal.setText(strVal);
        iTime = 0;
        btnStartStop.setText(getString(R.string.sStart));
        fLaptime = 0;
        outputValue = 0;
        if (timer != null) {
            stopService(alarmService);
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Adds the entry to the history table as a countdown starts, unless it came from the EXTRA_VAL
     * hand-off in onCreate.
     */
    private void setData(String sVal){
        if(!bExist) {
            ContentValues cv = new ContentValues();
            cv.put("value", sVal);
            mCountTimerDB.insert("history", cv);
        }
    }
    /**
     * Maps the COLOR index to primary, dark and font color resources, then paints the background,
     * the bottom bar, the labels and every key. An index outside 0 to 9 leaves the three ids as
     * they were.
     */
    private void setColor(int COLOR){
        getSupportActionBar();

        LinearLayout lnearBase = findViewById(R.id.lnearBase);
        ConstraintLayout linearBottom = findViewById(R.id.linearBottom);
        // These locals shadow the fields of the same names and are looked up again by id.
        TextView chronometer = findViewById(R.id.chronometer);
        MaterialButton btnStartStop = findViewById(R.id.btnStartStop);

        switch (COLOR) {
            case COLOR_DARK:
                this.colorPrimary = R.color.colorPrimaryGray;
                this.colorPrimaryDark = R.color.colorPrimaryDarkGray;
                this.colorFont = R.color.colorFontGray;
                break;
            case COLOR_LIGHT:
                this.colorPrimary = R.color.colorPrimaryLight;
                this.colorPrimaryDark = R.color.colorPrimaryDarkLight;
                this.colorFont = R.color.colorFontLight;
                break;
            case COLOR_RED:
                this.colorPrimary = R.color.colorPrimaryRed;
                this.colorPrimaryDark = R.color.colorPrimaryDarkRed;
                this.colorFont = R.color.colorFontRed;
                break;
            case COLOR_YELLOW:
                this.colorPrimary = R.color.colorPrimaryYellow;
                this.colorPrimaryDark = R.color.colorPrimaryDarkYellow;
                this.colorFont = R.color.colorFontYellow;
                break;
            case COLOR_BLUE:
                this.colorPrimary = R.color.colorPrimaryBlue;
                this.colorPrimaryDark = R.color.colorPrimaryDarkBlue;
                this.colorFont = R.color.colorFontBlue;
                break;
            case COLOR_GREEN:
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
        }
        // The color resources are read as strings and parsed, so each must be in a form
        // Color.parseColor accepts, such as #RRGGBB.
        lnearBase.setBackgroundColor(Color.parseColor(getString(this.colorPrimaryDark)));
        // The bottom bar is tinted only when isShowAd chose the ad layout, matching the layout
        // picked in onCreate.
        if(isShowAd()) {
            linearBottom.setBackgroundColor(Color.parseColor(getString(this.colorPrimary)));
        }
        txtVal.setTextColor(Color.parseColor(getString(this.colorFont)));
        chronometer.setTextColor(Color.parseColor(getString(this.colorFont)));
        // ContextCompat.getColor resolves the same font color into the ColorStateList set on every
        // key.
        ColorStateList textColor = ColorStateList.valueOf(ContextCompat.getColor(aMe, this.colorFont));
        btn9.setTextColor(textColor);
        btn8.setTextColor(textColor);
        btn7.setTextColor(textColor);
        btn6.setTextColor(textColor);
        btn5.setTextColor(textColor);
        btn4.setTextColor(textColor);
        btn3.setTextColor(textColor);
        btn2.setTextColor(textColor);
        btn1.setTextColor(textColor);
        btn0.setTextColor(textColor);
        btn00.setTextColor(textColor);
        btnC.setTextColor(textColor);
        btnStartStop.setTextColor(textColor);
    }
    /**
     * Maps FONT to a Typeface and a style; FONT_DEFAULT selects MONOSPACE, and any unlisted value
     * falls back to Typeface.DEFAULT. The Roboto face is loaded from the app's assets on each
     * call.
     */
    private void setFont(int FONT){
        Typeface tf;
        int typefaceStyle = Typeface.NORMAL;
        switch (FONT) {
            case FONT_ROBOTO:
                tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
                break;
            case FONT_SERIF:
                tf = Typeface.SERIF;
                break;
            case FONT_SANS_SERIF:
                tf = Typeface.SANS_SERIF;
                break;
            case FONT_SERIF_BOLD:
                tf = Typeface.SERIF;
                typefaceStyle = Typeface.BOLD;
                break;
            case FONT_SERIF_ITALIC:
                tf = Typeface.SERIF;
                typefaceStyle = Typeface.ITALIC;
                break;
            case FONT_SANS_SERIF_BOLD:
                tf = Typeface.SANS_SERIF;
                typefaceStyle = Typeface.BOLD;
                break;
            case FONT_SANS_SERIF_ITALIC:
                tf = Typeface.SANS_SERIF;
                typefaceStyle = Typeface.ITALIC;
                break;
            case FONT_DEFAULT:
                tf = Typeface.MONOSPACE;
                break;
            default:
                tf = Typeface.DEFAULT;
                break;
        }
        // The views are looked up again by id as TextView, the common type that provides
        // setTypeface(Typeface, int).
        TextView    chronometer  = findViewById(R.id.chronometer);
        MaterialButton    btn9         = findViewById(R.id.btn9);
        TextView    btn8         = findViewById(R.id.btn8);
        TextView    btn7         = findViewById(R.id.btn7);
        TextView    btn6         = findViewById(R.id.btn6);
        TextView    btn5         = findViewById(R.id.btn5);
        TextView    btn4         = findViewById(R.id.btn4);
        TextView    btn3         = findViewById(R.id.btn3);
        TextView    btn2         = findViewById(R.id.btn2);
        TextView    btn1         = findViewById(R.id.btn1);
        TextView    btn0         = findViewById(R.id.btn0);
        TextView    btn00        = findViewById(R.id.btn00);
        TextView    btnC         = findViewById(R.id.btnC);
        TextView    btnStartStop = findViewById(R.id.btnStartStop);
        chronometer.setTypeface(tf, typefaceStyle);
        txtVal.setTypeface(tf, typefaceStyle);
        btn9.setTypeface(tf, typefaceStyle);
        btn8.setTypeface(tf, typefaceStyle);
        btn7.setTypeface(tf, typefaceStyle);
        btn6.setTypeface(tf, typefaceStyle);
        btn5.setTypeface(tf, typefaceStyle);
        btn4.setTypeface(tf, typefaceStyle);
        btn3.setTypeface(tf, typefaceStyle);
        btn2.setTypeface(tf, typefaceStyle);
        btn1.setTypeface(tf, typefaceStyle);
        btn0.setTypeface(tf, typefaceStyle);
        btn00.setTypeface(tf, typefaceStyle);
        btnC.setTypeface(tf, typefaceStyle);
        btnStartStop.setTypeface(tf, typefaceStyle);
    }
    /**
     * Saves what onResume needs to rebuild the run: the pause time, the stopwatch seconds, the
     * countdown seconds left and isStop. The countdown Timer is cancelled, but AlarmService is not
     * stopped here.
     */
    private void pauseTimer(){
        // タイマーの停止と動作の保存
        SharedPreferences.Editor editor = sPref.edit();

        // 停止時間登録
        Date date = new Date(System.currentTimeMillis());
        // Wall-clock milliseconds; resumeTimer subtracts this from the time at resume to get the
        // gap spent away.
        editor.putLong(getString(R.string.pref_pause_date), date.getTime());

        // タイマーの動作を保存
        String strVal = chronometer.getText().toString();
        long elapsedSeconds = 0;
        // The chronometer text is read as "m:ss" while the stopwatch is shown; a hidden one may
        // still hold an old time. Otherwise 0 elapsed seconds are saved, which resumeTimer then
        // takes for the countdown case.
        if(chronometer.getVisibility() == View.VISIBLE && strVal.indexOf(":") != -1) {
            String[] strVals = strVal.split(":");
            try {
                // For example "12:34" gives 12 * 60 + 34 = 754 seconds; if parsing fails, what was
                // summed before the failure is saved.
                elapsedSeconds = Long.parseLong(strVals[0]) * 60L;
                elapsedSeconds += Long.parseLong(strVals[1]);
            }catch (NumberFormatException nfe){
                Log.d(TAG, nfe.getLocalizedMessage());
            }
        }
        editor.putLong(getString(R.string.pref_start_count), elapsedSeconds);
        // 残り時間を保存
        editor.putLong(getString(R.string.pref_rest_count), outputValue);

        editor.putBoolean(getString(R.string.pref_is_stop), isStop);

        // apply returns before the write reaches disk, but the new values are visible to reads in
        // this process at once, so resumeTimer sees them.
        editor.apply();

        // スレッドを停止
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(chronometer != null) {
            chronometer.stop();
        }
    }
    /**
     * Reverses pauseTimer. A saved isStop of true, or none, means nothing was running and the
     * method returns; otherwise the saved keys are removed and isStop is written true, so a second
     * resume without a pause does nothing.
     */
    private void resumeTimer(){
        boolean bStop = sPref.getBoolean(getString(R.string.pref_is_stop), true);
        if(bStop){
            return;
        }

        // Preferenceから各数値を取得する
        Date pauseDate = new Date(sPref.getLong(getString(R.string.pref_pause_date), 0));
        long elapsedSeconds = sPref.getLong(getString(R.string.pref_start_count), 0);
        long restSeconds = sPref.getLong(getString(R.string.pref_rest_count), 0);

        // Preferenceの初期化
        SharedPreferences.Editor editor = sPref.edit();
        editor.remove(getString(R.string.pref_pause_date));
        editor.remove(getString(R.string.pref_start_count));
        editor.remove(getString(R.string.pref_rest_count));
        editor.putBoolean(getString(R.string.pref_is_stop), true);
        editor.remove(getString(R.string.pref_is_active));
        editor.apply();

        // スレッドを復元し、アクティビティの状態を復元する。

        Date currentDate = new Date(System.currentTimeMillis());
        // The gap since pausing, in milliseconds.
        long timeDiff = currentDate.getTime() - pauseDate.getTime();
        // Stopwatch case: no countdown left and some seconds counted. The base is moved back by
        // the counted seconds plus the gap, so the time away is included; for example 125 seconds
        // and a 30000 ms gap show 2:35.
        if (restSeconds == 0 && elapsedSeconds > 0) {
            Log.v("devKoba","ストップウォッチ再開");
            txtVal.setVisibility(View.INVISIBLE);
            chronometer.setVisibility(View.VISIBLE);

            btnStartStop.setText(getString(R.string.sStop));

            chronometer.setBase(SystemClock.elapsedRealtime() - elapsedSeconds * 1000 - timeDiff);
            chronometer.start();
            bPlay = true;
            isStop = false;
            setEnabled(false);
        } else if (restSeconds > (timeDiff / 1000) && elapsedSeconds == 0) {
            // Countdown case, reached when more whole seconds were left than were spent away; for
            // example 300 left and 42500 ms away restart the countdown at 258.
            if(!bStop) {
                Log.v("devKoba", "タイマー再開");
                startTimer((int) restSeconds, (int) (timeDiff / 1000));
                bPlay = true;
                isStop = false;
            }else{
                stopService(alarmService);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                btnStartStop.setText(getString(R.string.sStart));
                setEnabled(true);
            }
        } else {
            // Everything else, such as a countdown that would have reached zero while away, ends
            // with the timer, service and stopwatch stopped and Start shown.
            Log.v("devKoba","タイマー終了状態");
            stopService(alarmService);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (chronometer != null) {
                chronometer.stop();
            }
            btnStartStop.setText(getString(R.string.sStart));
            setEnabled(true);
        }
    }
    private void checkUpdate(){
        // VersionUtil decides whether the update screen is due; if so UpdateInfoActivity opens
        // with the isCheckVer extra set.
        if(!VersionUtil.isUpdate(me)){
            return;
        }
        // アップデート画面に移動

        Intent intent = new Intent(me, UpdateInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // すでに起動済みならそのインスタンスを利用
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isCheckVer", true);
        startActivity(intent);
    }
    /**
     * Returns true when the notification permission is granted or a rationale is due, without
     * asking again; otherwise it launches the request and returns false. The launcher's callback
     * ignores the answer.
     */
    private boolean checkPermission(final Context context, Activity activity){
        // すでに許可されている
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
            // これまでに許可を求めたことがある場合
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                // 次の処理へ
                return true;
            }

            // 初めて許可を求めるとき
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            return false;
        }
    }

    // 通知権限リクエストのコールバック（結果は使用しない）
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Restores any run that onPause saved, then resumes the AdMob view and AdGeneration
        // loading where they exist, and checks whether the update screen is due.
        super.onResume();
        Log.v("devKoba","onResume");

        // SharedPreferencesからの復帰
        resumeTimer();
        if(adView != null) {
            adView.setVisibility(View.VISIBLE);
            adView.resume();
        }
        if(adg != null){
            adg.start();
        }

        // AppUpdate
        checkUpdate();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        // Runs on every move out of the foreground, rotation included, so the timer state is saved
        // before the activity can be destroyed.
        Log.v("devKoba","onPause");


        // SharedPreferencesへの保存
        pauseTimer();
        if(adView != null) {
            adView.setVisibility(View.INVISIBLE);
            adView.pause();
        }
        if(adg != null){adg.pause();}
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * オプションメニュー作成（お気に入り、設定の表示を行う）
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // LGE端末は専用のメニューを使用する
        String    brand = Build.BRAND;
        // One device brand, matched ignoring case, gets the count_timer_always menu resource
        // instead of count_timer.
        if ("LGE".equalsIgnoreCase(brand)) {
            getMenuInflater().inflate(R.menu.count_timer_always, menu);
        } else {
            getMenuInflater().inflate(R.menu.count_timer, menu);
        }
        // アイコンの表示色設定
        Drawable settingIcon, getFullIcon;
        // The first two items' icons are tinted with the theme font color; mutate gives each its
        // own drawable state so the tint stays off other users of the same resource. colorFont
        // must already have been set by setColor in onCreate.
        settingIcon = menu.getItem(0).getIcon();
        settingIcon.mutate();

        settingIcon.setColorFilter(
                getResources().getColor(this.colorFont), PorterDuff.Mode.SRC_IN);
        getFullIcon = menu.getItem(1).getIcon();
        getFullIcon.mutate();
        getFullIcon.setColorFilter(
                getResources().getColor(this.colorFont), PorterDuff.Mode.SRC_IN);

        return true;
    }

    /**
     * オプションメニュー生成による処理（お気に入り、設定の表示を行う）
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        /** 取得値の格納 */
        int itemId = item.getItemId();
        boolean bFlg = true;
        /** 動作を実行*/
        if (itemId == R.id.action_get_full) {
            // ButtonClickEvent
            setVib(mCommon.arrClick, iNoRepeat);

            // Each navigation item starts its screen and finishes this one, so coming back creates
            // the activity again and reapplies settings such as color, font and vibration.
            Intent intent = new Intent(me, BillingActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);

            aMe.finish();
        } else if (item.getItemId() == R.id.action_history) {
            // ButtonClickEvent
            setVib(mCommon.arrClick, iNoRepeat);

            Intent intent = new Intent(me, CountTimerHistory.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);

            aMe.finish();
        } else if (item.getItemId() == R.id.action_settings) {
            // ButtonClickEvent
            setVib(mCommon.arrClick, iNoRepeat);

            Intent intent = new Intent(me, SettingsActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);

            aMe.finish();
        } else if (item.getItemId() == R.id.action_reward) {
            // タイトル
            String     sTitle = getString(R.string.menu_get_full);
            // メッセージ
            String    sMessage = getString(R.string.reward_dialog_message);
            // リワード広告ダイアログ起動
            AlertDialog.Builder ad = new AlertDialog.Builder(aMe);// 作成１

            ad.setTitle(sTitle); // タイトル設定
            ad.setMessage(sMessage); // 内容(メッセージ)設定
            ad.setPositiveButton(getString(R.string.reward_dialog_ok),
                                 new DialogInterface.OnClickListener() {
                /**
                 * OKだったらリワード広告を読み込む
                 */
                public void onClick(DialogInterface dialog, int whichButton) {
                    // With the Remote Config banner flag on, only ad network 1 loads a rewarded ad
                    // and other values do nothing; with it off the rewarded ad is always loaded.
                    // The network value is parsed with Integer.parseInt.
                    if(mFirebaseRemoteConfig.getBoolean(Constants.sBannerConfigKey)) {
                        int nAdNetwork = Integer.parseInt(mFirebaseRemoteConfig.getString(Constants.sAdNetworkConfigKey));
                        switch (nAdNetwork) {
                            case 1:
                                // The spinner is shown before loading because loadRewardedVideoAd
                                // dismisses it in both its callbacks.
                                mProgressDialog = new ProgressDialog(me);
                                mProgressDialog.setCancelable(false);
                                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                mProgressDialog.setMessage(getString(R.string.reward_dialog_loading));
                                mProgressDialog.setIndeterminate(true);
                                mProgressDialog.show();
                                loadRewardedVideoAd();
                                break;
                            default:
                                break;
                        }
                    }else{
                        mProgressDialog = new ProgressDialog(me);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgressDialog.setMessage(getString(R.string.reward_dialog_loading));
                        mProgressDialog.setIndeterminate(true);
                        mProgressDialog.show();
                        loadRewardedVideoAd();
                    }
                }
            });
            ad.setNegativeButton(getString(R.string.dialog_review_no), null);
            ad.show();
        } else {
            bFlg = super.onOptionsItemSelected(item);
        }

        return bFlg;

    }
    /**
     * オプションメニューの作成
     *
     * @param menu
     * @return true ノーマル呼び出し
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu, for example once a reward is earned. The reward
        // item is hidden after a purchase, and dimmed and disabled while a reward is active.
        menu.findItem(R.id.action_history).setVisible(true);
        mRewardMenuItem = menu.findItem(R.id.action_reward);
        mRewardMenuItem.setTitle(getString(R.string.menu_get_full) + "(" + getString(R.string.reward_dialog_ok) + ")");

        if(isPurchased()){
            mRewardMenuItem.setVisible(false);
        }
        if(mRewardManager.isReward()){
            setRewardMenuEnabled(false);
        }else{
            setRewardMenuEnabled(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Shows or hides the R.id.ad container. Showing first drops any old AdMob view, then loads a
     * banner from the network named in Remote Config (1 AdMob, 2 Facebook, 4 AdGeneration, or
     * Facebook when Common.isGdpr is true), or calls showAd when the banner flag is off. Hiding
     * removes the AdMob view and stops AdGeneration.
     */
    private void setAdVisible(boolean visible){
        LinearLayout   adsContainer = findViewById(R.id.ad);
        adsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(visible){
            // 先に広告を非表示にしてからビューを削除する。
            if(adView != null){
                adView.setVisibility(View.INVISIBLE);
                adView.pause();
                adsContainer.removeView(adView);
                adView = null;
            }
            if(mFirebaseRemoteConfig.getBoolean(Constants.sBannerConfigKey)) {
                Locale locale = Locale.getDefault();
                int nAdNetwork = Integer.parseInt(mFirebaseRemoteConfig.getString(Constants.sAdNetworkConfigKey));
                // 1: AdMob, 2: FAN, 4: AdGeneration
                switch (nAdNetwork) {
                    case 1:
                        showAdBanner();
                        break;
                    case 2:
                        showAdFan();
                        break;
                    case 4:
                        if(mCommon.isGdpr(me)){
                            showAdFan();
                        }else{
                            showAdAdg();
                        }
                        break;
                    default:
                        break;
                }
            }else{
                showAd();
            }
        }else{
            // 先に広告を非表示にしてからビューを削除する。
            if(adView != null){
                adView.setVisibility(View.INVISIBLE);
                adView.pause();
                adsContainer.removeView(adView);
                adView = null;
            }
            if(adg != null){
                adg.stop();
            }
        }
    }

    /**
     * The in-app update flow started in onCreate reports back here with UPDATE_REQUEST_CODE; only
     * the default handling runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, so the color setting
        // is read first; the default "1" is COLOR_LIGHT, and the stored string is parsed with
        // Integer.parseInt.
        int color = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(getString(R.string.pref_color), String.valueOf(COLOR_LIGHT)) // 初回起動時設定値
        );
        this.COLOR = color;
        switch (color) {
            case COLOR_DARK:
                setTheme(R.style.AppThemeGray);
                break;
            case COLOR_LIGHT:
                setTheme(R.style.AppThemeLight);
                break;
            case COLOR_RED:
                setTheme(R.style.AppThemeRed);
                break;
            case COLOR_YELLOW:
                setTheme(R.style.AppThemeYellow);
                break;
            case COLOR_BLUE:
                setTheme(R.style.AppThemeBlue);
                break;
            case COLOR_GREEN:
                setTheme(R.style.AppThemeGreen);
                break;
            case 6:
                setTheme(R.style.AppThemePurple);
                break;
            case 7:
                setTheme(R.style.AppThemeBrown);
                break;
            case 8:
                setTheme(R.style.AppThemePink);
                break;
            case 9:
                setTheme(R.style.AppThemeOrange);
                break;
        }
        super.onCreate(savedInstanceState);

        // Common lives in a static field, so each new instance of the activity replaces it.
        mCommon = new Common();
        mAdUtil = new AdUtil();
        mRewardManager = new RewardManager(getApplicationContext());

        // The layout is chosen once from the ad state, and setColor and the ad code look up views
        // in whichever one was inflated.
        if(isShowAd()){
            setContentView(R.layout.activity_count_timer);
        }else{
            setContentView(R.layout.activity_count_timer_non);
        }

        // The second argument is passed to CountTimerDB as given; setData inserts into its history
        // table.
        mCountTimerDB = new CountTimerDB(this, 2);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetches are rate-limited by the fetch_interval resource, in seconds.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(getResources().getInteger(R.integer.fetch_interval)).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(settings);

        // APPLICATION_PACKAGE_NAME/res/xml/remote_config_defaults.xmlに記述した初期値を設定
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // fetchAndActivate runs asynchronously; the ad choice further down reads whatever values
        // are active at that moment and does not wait for this fetch.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLoot);
                if(task.isSuccessful()){
                    // Task<Boolean> を取得
                    boolean updated = task.getResult();
                    Log.d(TAG, "Config params updated: " + updated);
                    mFirebaseRemoteConfig.fetchAndActivate();
                    Log.d(TAG, "is_banner: " + mFirebaseRemoteConfig.getBoolean(Constants.sBannerConfigKey));

                    try {
                        JSONObject json = new JSONObject(mFirebaseRemoteConfig.getString(Constants.sLaunchAdConfigKey));
                        //レスポンスを受け取るときはこのように取り出します
                        String result = json.getString("result");
                        int isLaunchAd = json.getJSONObject("items").getInt("android");
                        Log.d(TAG, "android: " + isLaunchAd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // App Open Ad
                    Log.d("App Open Ad", "Remote is_app_open_ad: " + mFirebaseRemoteConfig.getBoolean(Constants.sAppOpenConfigKey));
                    // App Open Ad 有効化フラグの設定
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(getString(R.string.pref_is_app_open_ad_enabled), mFirebaseRemoteConfig.getBoolean(Constants.sAppOpenConfigKey));
                    editor.commit();
                } else {
                    // A failed fetch leaves the earlier values active and shows a Snackbar on the
                    // coordinator layout.
                    Snackbar.make(coordinatorLayout,"Fetch failed", Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        });

        FirebaseMessaging.getInstance().subscribeToTopic("mytopic");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("mytopic");

        // アプリ内アップデートの確認
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(me);
        // When an immediate in-app update is both available and allowed, the update flow starts
        // with UPDATE_REQUEST_CODE.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                appUpdateInfo -> {
                    if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                                                                      AppUpdateType.IMMEDIATE,
                                                                      this,
                                                                      UPDATE_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
        checkPermission(this, this);

        // UserMessagingPlatformの実装
        consentInformation = UserMessagingPlatform.getConsentInformation(me);

        ConsentRequestParameters consentRequestParameters =
                new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();

        // The consent status is refreshed on each creation; when a form is available, loadForm
        // shows it while consent is still required.
        consentInformation.requestConsentInfoUpdate(
                aMe,
                consentRequestParameters,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();

                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                        // Handle the error.
                        Log.d(CountTimer.TAG, formError.getMessage());
                    }
                });
        Locale.getDefault();
        SharedPreferences preferences = me.getSharedPreferences(STARTING_FLG, Context.MODE_PRIVATE);

        // Read before the write of true near the end of onCreate, so this is the value the
        // previous run left behind.
        PREF_STARTING_FLG = preferences.getBoolean(STARTING_FLG, false);
        // Banner choice follows the same network codes as setAdVisible; with the Remote Config
        // banner flag off, showAd only counts launches or prepares the interstitial.
        if(isShowAd()) {
            if (mFirebaseRemoteConfig.getBoolean(Constants.sBannerConfigKey)) {
                int nAdNetwork = Integer.parseInt(mFirebaseRemoteConfig.getString(Constants.sAdNetworkConfigKey));
                // 1: AdMob, 2: FAN, 4: AdGeneration
                switch (nAdNetwork) {
                    case 1:
                        showAdBanner();
                        break;
                    case 2:
                        showAdFan();
                        break;
                    case 4:
                        if(mCommon.isGdpr(me)){
                            showAdFan();
                        }else{
                            showAdAdg();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                showAd();
            }
            setRewardMenuEnabled(true);
        }
        // バイブレーター取得
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // バイブレーション設定のセット
        sPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read on each creation, so a change made in the settings screen applies when this
        // activity is next created.
        VIB_SETTING = sPref.getBoolean(getString(R.string.pref_vib),true);
        if(getPackageName().equals(Constants.sTimer) || getPackageName().equals(Constants.sKumamonTimer)){

        }else if(getPackageName().equals(Constants.sLululoloTimer)){

        }
        // フォントをセット
        FONT = Integer.valueOf(sPref.getString(getString(R.string.pref_font),String.valueOf(FONT_ROBOTO)));

        txtVal = findViewById(R.id.txtVal);

        btnStartStop = findViewById(R.id.btnStartStop);
        chronometer = findViewById(R.id.chronometer);
        // With "%s" the chronometer shows only its elapsed time, which pauseTimer later parses by
        // splitting at ':'.
        chronometer.setFormat("%s");
        // Starts with the countdown label shown and the chronometer hidden; no Timer exists yet,
        // so no service is touched.
        setVisible();

        // バックグラウンド用サービス
        alarmService = new Intent(me, AlarmService.class);

        // A value under Constants.EXTRA_VAL other than "0" is used once: it becomes the entry,
        // bExist prevents a second history row, and the key is reset to "0". Otherwise the last
        // typed entry is restored from Common.sValData.
        sp = getSharedPreferences(Constants.EXTRA_VAL, Context.MODE_PRIVATE);
        if (sp.getString(Constants.EXTRA_VAL, sInit).equals(sInit)) {

            sp = getSharedPreferences(Common.sValData, Context.MODE_PRIVATE);
            sVal = sp.getString(Common.sValData, sInit);
            iTime = Integer.valueOf(sVal);
            // 入力された値を秒に変換
            iTimeVal = mCommon.getSecondConvert(sVal);
        } else {
            bExist = true;
            sVal = sp.getString(Constants.EXTRA_VAL, sInit);
            iTime = Integer.valueOf(sVal);
            // 入力された値を秒に変換
            iTimeVal = mCommon.getSecondConvert(sVal);

            // Preferenceへの保存
            sp = getSharedPreferences(Constants.EXTRA_VAL, Context.MODE_PRIVATE);
            ed = sp.edit();
            ed.putString(Constants.EXTRA_VAL, sInit);
            ed.commit();
        }

        // バックグラウンド用設定取得
        spAlarm = getSharedPreferences(Common.sAlarmFlg, Context.MODE_PRIVATE);
        // ALARM_ON means an earlier run left AlarmService going, so it is stopped before this run
        // can start its own.
        if(spAlarm.getInt(Common.sAlarmFlg,Common.ALARM_OFF) == Common.ALARM_ON){
            stopService(alarmService);
        }

        String strVal = mCommon.getTimeFormat(sVal);
        txtVal.setText(strVal);

        btn9 = findViewById(R.id.btn9);
        // Each digit key goes through getVal, which stops and hides the stopwatch, adds the digit,
        // updates the label and vibrates.
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVal("9");
            }
        });
        btn8 = findViewById(R.id.btn8);
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVal("8");
            }
        });
        btn7 = findViewById(R.id.btn7);
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVal("7");
            }
        });
        btn6 = findViewById(R.id.btn6);
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVal("6");
            }
        });
        btn5 = findViewById(R.id.btn5);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVal("5");
            }
        });
        btn4 = findViewById(R.id.btn4);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVal("4");
            }
        });
        btn3 = findViewById(R.id.btn3);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVal("3");
            }
        });
        btn2 = findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVal("2");
            }
        });
        btn1 = findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVal("1");
            }
        });
        btn0 = findViewById(R.id.btn0);
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVal("0");
            }
        });
        btn00 = findViewById(R.id.btn00);
        btn00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setVisible runs first so a running stopwatch stops before the entry changes; the
                // "0" placeholder becomes "00" rather than "000".
                setVisible();
                if(sVal.equals(sInit)){
                    sVal = "00";
                }else{
                    // The "00" key keeps the last three digits when four or more are already held,
                    // so the entry stays at five digits. For example, "12345" becomes "34500".
                    if(sVal.length() >= 4){
                        sVal = sVal.substring(sVal.length() - 3) + "00";
                    }else{
                        sVal = sVal + "00";
                    }
                }
                // Parsed, converted and committed under the same key as in setVal, so onCreate
                // restores this entry as well.
                iTime = Integer.valueOf(sVal);
                // 入力された値を秒に変換
                iTimeVal = mCommon.getSecondConvert(sVal);
                getSharedPreferences(Common.sValData, Context.MODE_PRIVATE).edit().putString(Common.sValData, sVal).commit();
                String strVal = mCommon.getTimeFormat(sVal);
                txtVal.setText(strVal);
                setVib(mCommon.arrClick, iNoRepeat);
            }
        });
        btnC = findViewById(R.id.btnC);
        btnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing bExist lets the next countdown add its history row.
                bExist = false;
                setClear();
                setVisible();
                setVib(mCommon.arrClick, iNoRepeat);
            }
        });
        btnStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label and the entry pick the action: the stop-alarm label ends an
                // expired countdown; otherwise "0" toggles the stopwatch and any other entry
                // starts or pauses the countdown.
                if(btnStartStop.getText().toString().equals(getString(R.string.sStopAlarm))){
                    isStop = true;
                    stopService(alarmService);
                    // Keep-screen-on is held only while something runs; each start below sets it
                    // and this branch drops it.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    setClear();
                    setVisible();
                    setEnabled(true);
                }else {
                    // スリープモードの解除
                    isStop = false;
                    // 画面を点灯したままにする
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    // Stopwatch mode; the "0" entry is committed so a later creation also opens in
                    // this mode.
                    if (sVal.equals(sInit)) {
                        txtVal.setVisibility(View.INVISIBLE);
                        chronometer.setVisibility(View.VISIBLE);
                        sp = getSharedPreferences(Common.sValData, Context.MODE_PRIVATE);
                        ed = sp.edit();
                        ed.putString(Common.sValData, sInit);
                        ed.commit();

                        // Pause: lStopTime marks when the stopwatch stopped so the next start can
                        // carry the elapsed time forward.
                        if (bPlay) {
                            setEnabled(true);
                            chronometer.stop();
                            bPlay = false;
                            isStop = true;
                            lStopTime = SystemClock.elapsedRealtime();
                            btnStartStop.setText(getString(R.string.sStart));
                        } else {
                            // A resume keeps the earlier time by moving the base back by lStopTime
                            // minus lStartTime. For example a start at 10000 ms and a stop at
                            // 25000 ms give 15000; resuming at 40000 ms sets the base to 25000, so
                            // the display continues from 0:15.
                            if (bClear) {
                                lStartTime = SystemClock.elapsedRealtime();
                                bClear = false;
                            }else{
                                long offset = lStopTime - lStartTime;
                                lStartTime = SystemClock.elapsedRealtime() - offset;
                            }
                            btnStartStop.setText(getString(R.string.sStop));
                            setEnabled(false);
                            chronometer.setBase(lStartTime);
                            chronometer.start();
                            bPlay = true;
                            isStop = false;
                        }
                    } else {
                        // A null timer means no countdown is scheduled, so this is either a fresh
                        // start or a resume after a pause.
                        if (timer == null) {
                            setData(sVal);

                            sp = getSharedPreferences(Common.sValData, Context.MODE_PRIVATE);
                            ed = sp.edit();
                            ed.putString(Common.sValData, sVal);
                            ed.commit();
                            timer = new Timer(true);
                            // fLaptime survives a pause, so a resumed countdown continues; on a
                            // fresh start 0.1 rounds to 0 and the first value sent to AlarmService
                            // is iTimeVal, for example 90 for a 90-second entry.
                            fLaptime += 0.1;
                            BigDecimal bcal = new BigDecimal(fLaptime);
                            // notifcation
                            outputValue = bcal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            outputValue = iTimeVal - outputValue;
                            alarmService.putExtra("key_val", outputValue);
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                startForegroundService(alarmService);
                            }else{
                                startService(alarmService);
                            }
                            // 動作サービス識別
                            spAlarm = getSharedPreferences(Common.sAlarmFlg, Context.MODE_PRIVATE);
                            ed = spAlarm.edit();
                            ed.putInt(Common.sAlarmFlg, Common.ALARM_ON);
                            ed.commit();
                            setEnabled(false);
                            isStop = false;

                            // Ticks the same way as startTimer, but counts from iTimeVal and also
                            // sets isStop when the stop-alarm label is handled.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            fLaptime += 0.1;
                                            BigDecimal bcal = new BigDecimal(fLaptime);
                                            outputValue = bcal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                            outputValue = iTimeVal - outputValue;
                                            String strVal = mCommon.getTimeFormatFromSecond(outputValue);
                                            txtVal.setText(strVal);
                                            btnStartStop.setText(getString(R.string.sPause));
                                            if (outputValue == 0) {
                                                if (timer != null) {
                                                    timer.cancel();
                                                    timer = null;
                                                }

                                                if (btnStartStop.getText().toString().equals(getString(R.string.sStopAlarm))) {
                                                    stopService(alarmService);
                                                    timer.cancel();
                                                    timer = null;
                                                    isStop = true;
                                                    btnStartStop.setText(getString(R.string.sStart));
                                                    lock.release();
                                                    setEnabled(true);
                                                } else {
                                                    btnStartStop.setText(getString(R.string.sStopAlarm));
                                                }
                                            }
                                        }
                                    });
                                }
                            }, 100, 100);
                        } else {
                            // Pause: the ticks and AlarmService stop, while fLaptime and
                            // outputValue keep the progress for the next start.
                            stopService(alarmService);
                            timer.cancel();
                            timer = null;
                            btnStartStop.setText(getString(R.string.sStart));
                            isStop = true;
                            setEnabled(true);
                        }
                    }
                }
                // ButtonClickEvent
                setVib(mCommon.arrClick, iNoRepeat);
            }
        });

        // Colors and fonts are applied only now, after the key fields have been found, because
        // both methods set them on every key.
        setColor(color);
        setFont(FONT);

        // Rate Preference
        SharedPreferences sharedPreferences =
                me.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // Each run after a Back exit, or a first install, adds one to the review count; for
        // example 10 becomes 11, and bShowRateDialog then returns true unless the user opted out.
        if (!PREF_STARTING_FLG) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(KEY_LAUNCH_TIMES, (sharedPreferences.getInt(KEY_LAUNCH_TIMES, 0) + 1));
            editor.commit();
        }
        mLaunchTimes = sharedPreferences.getInt(KEY_LAUNCH_TIMES, 0);
        mOptOut = sharedPreferences.getBoolean(KEY_OPT_OUT, false);

        // 初回起動フラグ
        preferences = me.getSharedPreferences(STARTING_FLG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor = preferences.edit();
        // Stays true until the back key writes false, so a restart after another screen finished
        // this one is not counted as a launch.
        editor.putBoolean(STARTING_FLG, true);
        editor.commit();


        // The store URL for the review dialog is the app_url string followed by this package name.
        sAppUrl = getString(R.string.app_url) + getPackageName();
    }

    @Override
    protected void onDestroy() {
        // Ad cleanup follows the path that created them: the i-mobile SDK for the
        // Constants.sLululoloTimer package in a Japanese locale, otherwise the AdGeneration, AdMob
        // and Facebook views.
        if(isShowAd()) {
            Locale   locale = Locale.getDefault();
            if (getPackageName().equals(Constants.sLululoloTimer) && locale.equals(Locale.JAPAN)) {
                ImobileSdkAd.activityDestory();
            }else {
                if (adg != null) {
                    adg.stop();
                }
                if (adView != null) {
                    //wrapping View
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeView(adView);
                    }
                    adView.destroy();
                }
                if (adViewFan != null) {
                    adViewFan.destroy();
                }
            }
        }

        super.onDestroy();
        // Records whether a countdown Timer was still held when the activity went away, then
        // cancels it; the next onCreate stops AlarmService when it reads ALARM_ON.
        if(timer == null){
            spAlarm = getSharedPreferences(Common.sAlarmFlg, Context.MODE_PRIVATE);
            ed = spAlarm.edit();
            ed.putInt(Common.sAlarmFlg, Common.ALARM_OFF);
            ed.commit();
        }else{
            spAlarm = getSharedPreferences(Common.sAlarmFlg, Context.MODE_PRIVATE);
            ed = spAlarm.edit();
            ed.putInt(Common.sAlarmFlg, Common.ALARM_ON);
            ed.commit();
            timer.cancel();
            timer = null;
        }


    }

    /**
     * Loads the consent form and shows it while the status is REQUIRED; each dismissal loads it
     * again, so the form returns until the status changes. A load failure is ignored.
     */
    public void loadForm() {
        // Loads a consent form. Must be called on the main thread.
        UserMessagingPlatform.loadConsentForm(
                me,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    public void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
                        CountTimer.this.consentForm = consentForm;
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    aMe,
                                    new ConsentForm.OnConsentFormDismissedListener(){
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            loadForm();
                                        }
                                    }
                            );
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(@NonNull FormError formError) {

                    }
                }
        );
    }

    /**
     * Shared handler for the digit keys 0 to 9, with sCount holding the pressed digit.
     */
    private void getVal(String sCount){
            setVisible();
            sVal = setVal(sVal, sCount);
            String strVal = mCommon.getTimeFormat(sVal);

            txtVal.setText(strVal);
            setVib(mCommon.arrClick, iNoRepeat);
    }

    /**
     * AdGeneration 広告リスナー
     */
    class ADGAdListener extends ADGListener {
        private static final String TAG = "ADGListener";

        /**
         * Banner responses such as FIVE are drawn by adg itself, so only a log line is needed
         * here.
         */
        @Override
        public void onReceiveAd() {
            Log.d(TAG, "Received an ad.");
        }

        /**
         * Native ads arrive as ADGNativeAd or NativeBannerAd objects; each is wrapped in the
         * matching view, using the 32 layout in landscape and the 50 layout otherwise, and painted
         * with the current theme colors. Other types are dropped.
         */
        @Override
        public void onReceiveAd(Object mediationNativeAd) {
            Log.d(TAG, "Received an native ad.");
            RelativeLayout nativeAdView;
            if (mediationNativeAd instanceof ADGNativeAd) {
                int layoutId = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? R.layout.native_adg_32 : R.layout.native_adg_50;
                ADGNativeAdView adgNativeAdView = new ADGNativeAdView(me, layoutId);
                nativeAdView = adgNativeAdView;
                adgNativeAdView.apply((ADGNativeAd) mediationNativeAd, colorPrimaryDark, colorFont, colorPrimary);
            } else if (mediationNativeAd instanceof NativeBannerAd) {
                int layoutId = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? R.layout.native_fan_32 : R.layout.native_fan_50;
                FBNativeBannerAdView fbNativeBannerAdView = new FBNativeBannerAdView(getApplicationContext(), layoutId);
                nativeAdView = fbNativeBannerAdView;
                fbNativeBannerAdView.apply((NativeBannerAd) mediationNativeAd, colorPrimaryDark, colorFont, colorPrimary);
            } else {
                nativeAdView = null;
            }
            if (nativeAdView != null) {
                // ローテーション時に自動的にViewを削除する
                adg.setAutomaticallyRemoveOnReload(nativeAdView);
                FrameLayout containerLayout = findViewById(R.id.ad_container);
                containerLayout.addView(nativeAdView);
                containerLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
            Log.d(TAG, "Failed to receive an ad.");
            // ネイティブ広告の場合、エラー時の再ロードは行わない
            switch (code) {
                // These three codes leave the ad slot empty; any other error starts loading again
                // through adg.start.
                case EXCEED_LIMIT:
                case NEED_CONNECTION:
                case NO_AD:
                    break;
                default:
                    if (adg != null) {
                        adg.start();
                    }
                    break;
            }
        }

        @Override
        public void onClickAd() {
            Log.d(TAG, "Did click ad.");
        }
    }
}
