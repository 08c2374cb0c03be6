/*
 * Settings screen that hosts a preference fragment, applies the saved colour theme and shows or
 * hides a banner ad. onCreate reads the stored colour index and sets the theme before the layout
 * inflates, adds SettingsFragment, and then either loads a banner or hides both ad containers
 * depending on purchase and reward state. The fragment fills summaries from the default shared
 * preferences, stores the ringtone picked in the system picker, opens the theme list and composes
 * a support mail. The back key and the Up button both start CountTimer and finish this screen, so
 * the screen is left by replacing it rather than popping back.
 */
package info.telrerel.timer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import info.telrerel.timer.util.AdUtil;
import info.telrerel.timer.util.Common;
import info.telrerel.timer.util.Constants;
import info.telrerel.timer.util.RewardManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * Context alias handed to mCommon.getPurchase in isShowAd.
     */
    private Context me = this;
    private Activity aMe = this;
    /**
     * Theme index parsed from the pref_color preference in onCreate; it picks the style there and
     * is then passed to setColor.
     */
    private int COLOR = 0;
    private int colorPrimary = 0;
    private int colorPrimaryDark = 0;
    private int colorFont = 0;
    /**
     * Static, yet onCreate assigns a new instance on every creation; isShowAd dereferences it, so
     * isShowAd may only run after onCreate has set it.
     */
    private static Common mCommon;
    private AdUtil mAdUtil;
    private RewardManager mRewardManager;
    private AdView adView;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Request code given to startActivityForResult when the fragment opens the ringtone picker.
     */
    private static final int REQUEST_CODE_ALERT_RINGTONE = 1;

    /**
     * Preference screen built from root_preferences; it reads and writes the same default shared
     * preferences as the activity and reacts to clicks on the contact, alarm and colour entries.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        private SwitchPreferenceCompat reminderPreference;
        private Preference preferenceAlarm = null;
        private Preference preferenceTheme = null;
        private Preference preferenceFont = null;
        private Preference preferenceAbout = null;


        /**
         * Starts cls with ACTION_VIEW; with f true the hosting activity is finished as well, so
         * the new screen replaces settings instead of stacking on it.
         */
        private void doTransition(Class<?> cls, boolean f) {

            Intent intent = new Intent(getContext(), cls);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);

            if (f) {
                // 画面を破棄します
                getActivity().finish();
            }
        }


        /**
         * Handles only RESULT_OK: with data it saves the picked sound and refreshes the alarm
         * summary. A cancelled or failed result is dropped without calling super, and super is
         * reached only for an OK result with no data.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {

            // 着信音の選択
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The picked URI is null when the user chose the silent entry, which is saved
                    // as no sound, so the alarm vibrates.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // Preferenceに保存
                    SharedPreferences.Editor editor =
                            androidx.preference.PreferenceManager.
                                    getDefaultSharedPreferences(getContext()).edit();
                    // Stored as a string so that onCreatePreferences can turn it back into a Uri
                    // with Uri.parse on the next visit.
                    editor.putString(getString(R.string.pref_alarm), uri == null ? "" : String.valueOf(uri));
                    // commit writes synchronously, so the new value is on disk before the summary
                    // changes.
                    editor.commit();
                    //　選択後は、再生しない
                    Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(getContext(), uri);
                    // getRingtone returns null for a sound that cannot be opened; then, as for
                    // silent, no title is shown.
                    String title = ringtone == null ? null : ringtone.getTitle(getContext());
                    // 選択した着信音の名称表示
                    Preference preferenceAlarm = findPreference(getString(R.string.pref_alarm));
                    // The local variable shadows the field of the same name; the same preference
                    // is looked up again by key.
                    preferenceAlarm.setSummary(title);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }

        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Must run first: every findPreference call below needs the inflated hierarchy and
            // would otherwise return null.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            final SharedPreferences myPref;

            myPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());

            // アラーム
            preferenceAlarm = findPreference(getString(R.string.pref_alarm));
            // With no saved value, the default_ringtone string resource is parsed as the Uri.
            Uri uri = Uri.parse(myPref.getString(getString(R.string.pref_alarm),getString(R.string.default_ringtone)));
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
            // A saved sound that can no longer be opened gives no ringtone and no title.
            String title = ringtone == null ? null : ringtone.getTitle(getContext());
            preferenceAlarm.setSummary(title);

            // Theme
            preferenceTheme = findPreference(getString(R.string.pref_color));
            // The stored value is a numeric string used as an array index; with no saved value it
            // is "1", so the summary is colors[1]. The activity's onCreate switch reads the same
            // index to pick the theme.
            String theme = myPref.getString(getString(R.string.pref_color),String.valueOf(1));

            String[] colors = getResources().getStringArray(R.array.spinner_color);
            preferenceTheme.setSummary(colors[Integer.parseInt(theme)]);

            // Font
            preferenceFont = findPreference(getString(R.string.pref_font));
            // Here the stored value is likewise parsed as an index into spinner_font, e.g. "2"
            // shows fonts[2].
            String font = myPref.getString(getString(R.string.pref_font),String.valueOf(Constants.FONT_NAME_THIN));

            String[] fonts = getResources().getStringArray(R.array.spinner_font);
            preferenceFont.setSummary(fonts[Integer.parseInt(font)]);

            // The change listener instead finds newValue's position in spinner_font_val, so
            // spinner_font_val and spinner_font must list entries in the same order. A value
            // missing from spinner_font_val gives index -1, and fontNames[-1] throws. Returning
            // true lets the new value be saved.
            preferenceFont.setOnPreferenceChangeListener((p, newValue) -> {
                List<String> fontValues = Arrays.asList(getResources().getStringArray(R.array.spinner_font_val));
                int index = fontValues.indexOf(newValue);

                String[] fontNames = getResources().getStringArray(R.array.spinner_font);
                preferenceFont.setSummary(fontNames[index]);

                return true;
            });

            // About
            preferenceAbout = findPreference(getString(R.string.pref_about));
            String versionName = Common.getVersionName(getContext());
            // Summary is "Ver" followed directly by the version name, with no space.
            preferenceAbout.setSummary("Ver" + versionName);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {

            String pref_key = preference.getKey();

            // Keys other than the three handled here get only the default handling below.
            switch (pref_key) {
                case "contact" :
                    // お問い合わせ
                    String[] to = {Constants.SUPPORT_MAIL};
                    String subject = "[Android] "  + getString(R.string.app_name);
                    // The body begins with two empty lines, then lists version, Android release,
                    // build display string and default locale, one per line.
                    String body = "\n" + "\n" + "Ver" + Common.getVersionName(getContext());
                    body += "\n" + "Android" + Build.VERSION.RELEASE;
                    body += "\n" + Build.DISPLAY;
                    body += "\n" + Locale.getDefault();

                    // ACTION_SENDTO with a bare mailto: Uri limits the chooser to mail apps; the
                    // recipient is carried in EXTRA_EMAIL.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, to);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(intent);
                    break;

                case "pref_alarm" :
                    // アラーム表示
                    Intent alarmIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    // 表示項目のオプション設定
                    alarmIntent.putExtra(
                            RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                    // サイレントを許可する
                    alarmIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    // Both the default entry and a silent entry appear in the picker list.
                    alarmIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);

                    // The default notification Uri is passed as both the default and the existing
                    // choice, so the picker opens with that entry selected rather than the saved
                    // sound.
                    Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    alarmIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, uri);
                    alarmIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);

                    // The pick is returned to this fragment's onActivityResult.
                    startActivityForResult(alarmIntent, REQUEST_CODE_ALERT_RINGTONE);

                    break;

                case "pref_color" :
                    // Color(Theme)変更の場合
                    doTransition(ThemeListActivity.class,true);
                    break;

            }

            // Reached for every key, including the ones handled above.
            return super.onPreferenceTreeClick(preference);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // doBack runs on key-down only; the event is still passed to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // 戻るボタンのイベントを取得
                case KeyEvent.KEYCODE_BACK:
                    doBack();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shared by the back key and the Up button: it opens the timer screen and finishes this one.
     */
    private void doBack() {

        // タイマー画面へ戻る
        Intent intent = new Intent(this, CountTimer.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);

        // 画面を破棄します
        finish();

    }

    /**
     * Returns true only when the user has neither a recorded purchase nor an active reward from
     * mRewardManager.
     */
    private boolean isShowAd(){

        boolean purchase = mCommon.getPurchase(me);

        if (purchase) {
            return false;
        } else {
            // リワード広告処理
            boolean isReward = mRewardManager.isReward();
            if(isReward){
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * Records the colour resource ids for the index; indexes outside 0 to 9 leave the fields at
     * their previous values.
     */
    private void setColor(int colorIndex){
        LinearLayout linearLayout = findViewById(R.id.lnearBase);
        switch (colorIndex){
            case 0:
                colorPrimary = R.color.colorPrimaryGray;
                colorPrimaryDark = R.color.colorPrimaryDarkGray;
                colorFont = R.color.colorFontGray;
                break;
            case 1:
                colorPrimary = R.color.colorPrimaryLight;
                colorPrimaryDark = R.color.colorPrimaryDarkLight;
                colorFont = R.color.colorFontLight;
                break;
            case 2:
                colorPrimary = R.color.colorPrimaryRed;
                colorPrimaryDark = R.color.colorPrimaryDarkRed;
                colorFont = R.color.colorFontRed;
                break;
            case 3:
                colorPrimary = R.color.colorPrimaryYellow;
                colorPrimaryDark = R.color.colorPrimaryDarkYellow;
                colorFont = R.color.colorFontYellow;
                break;
            case 4:
                colorPrimary = R.color.colorPrimaryBlue;
                colorPrimaryDark = R.color.colorPrimaryDarkBlue;
                colorFont = R.color.colorFontBlue;
                break;
            case 5:
                colorPrimary = R.color.colorPrimaryGreen;
                colorPrimaryDark = R.color.colorPrimaryDarkGreen;
                colorFont = R.color.colorFontGreen;
                break;
            case 6:
                colorPrimary = R.color.colorPrimaryPurple;
                colorPrimaryDark = R.color.colorPrimaryDarkPurple;
                colorFont = R.color.colorFontPurple;
                break;
            case 7:
                colorPrimary = R.color.colorPrimaryBrown;
                colorPrimaryDark = R.color.colorPrimaryDarkBrown;
                colorFont = R.color.colorFontBrown;
                break;
            case 8:
                colorPrimary = R.color.colorPrimaryPink;
                colorPrimaryDark = R.color.colorPrimaryDarkPink;
                colorFont = R.color.colorFontPink;
                break;
            case 9:
                colorPrimary = R.color.colorPrimaryOrange;
                colorPrimaryDark = R.color.colorPrimaryDarkOrange;
                colorFont = R.color.colorFontOrange;
                break;
        }

        ConstraintLayout constraintLayout = findViewById(R.id.linearBottom);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // テーマ色設定
        final SharedPreferences myPref;
        // Reads the shared preferences that the fragment writes; setTheme below must run before
        // super.onCreate and setContentView so the views inflate with that style.
        myPref = PreferenceManager.getDefaultSharedPreferences(this);
        String color = myPref.getString(getString(R.string.pref_color),String.valueOf(1));
        COLOR = Integer.parseInt(color);

        // Indexes outside 0 to 9 call no setTheme, leaving whatever theme the activity already
        // has.
        switch (COLOR){
            case 0:
                setTheme(R.style.AppThemeGray);
                break;
            case 1:
                setTheme(R.style.AppThemeLight);
                break;
            case 2:
                setTheme(R.style.AppThemeRed);
                break;
            case 3:
                setTheme(R.style.AppThemeYellow);
                break;
            case 4:
                setTheme(R.style.AppThemeBlue);
                break;
            case 5:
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
        setContentView(R.layout.settings_activity);
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // it, and replacing it again would discard that state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Created before isShowAd runs below, because isShowAd reads mCommon and mRewardManager.
        mCommon = new Common();

        mAdUtil = new AdUtil();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // 広告設定
        mRewardManager = new RewardManager(getApplicationContext());

        if (isShowAd()) {

            // A banner loads only when the remote config gives 1; any other value shows nothing
            // but leaves the ad containers visible.
            int adNetwork = mCommon.getAdNetworkKind(mFirebaseRemoteConfig);

            if(adNetwork == 1) {
                showAdBanner();
            }

        } else {
            // 非表示
            FrameLayout frameLayout = findViewById(R.id.ad_container);
            // Both ad containers are hidden so they take no layout space.
            frameLayout.setVisibility(View.GONE);
            LinearLayout linearLayout2 = findViewById(R.id.ad);
            linearLayout2.setVisibility(View.GONE);
        }

        // Runs last, after the layout has been inflated.
        setColor(COLOR);

    }

    private void showAdBanner() {

        // The returned view is kept so that onPause, onResume and onDestroy can control it; it
        // stays null when no banner was loaded.
        adView = mAdUtil.showAdBanner(this, TAG, mCommon, mFirebaseRemoteConfig);

    }


    @Override
    protected void onDestroy() {
        // isShowAd is evaluated again here, so the banner is destroyed only if ads are still
        // wanted at destroy time.
        if (isShowAd() && adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            doBack();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Hidden and paused while in the background; onResume reverses both after
            // super.onResume.
            adView.setVisibility(View.INVISIBLE);
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            adView.resume();
        }

    }
}
