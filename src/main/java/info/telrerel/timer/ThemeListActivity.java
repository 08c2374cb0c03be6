/*
 * Shows ten color themes in a list and saves the tapped row's index, as a string under the
 * pref_color key, in the default shared preferences. onCreate reads that index before
 * super.onCreate and applies the matching style, then either hides the ad area for a purchaser or
 * shows a banner when remote config reports network kind 1. It then paints linearBase through
 * setColor and fills the list through setList and getRecord. A tap recolors only the action bar at
 * once, since setTheme runs only in onCreate. Both the back key and the up button leave through
 * doBack.
 */
package info.telrerel.timer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import info.telrerel.timer.util.AdUtil;
import info.telrerel.timer.util.Common;
import info.telrerel.timer.util.ThemeCardItem;
import info.telrerel.timer.view.ThemeItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThemeListActivity extends AppCompatActivity {
    private static final String TAG = "ThemeListActivity";
    /**
     * Lets the anonymous click listener and isShowAd use the activity as a Context without
     * qualifying this.
     */
    private Context context = this;
    private AdUtil mAdUtil;
    private AdView adView;

    LinearLayout linearBase;
    ConstraintLayout constraintLayout;

    /**
     * Indexes 0 to 5 match the row positions built in getRecord and the values stored in
     * preferences; indexes 6 to 9 appear as bare literals in the switches.
     */
    private final int COLOR_DARK = 0;
    private final int COLOR_LIGHT = 1;
    private final int COLOR_RED = 2;
    private final int COLOR_YELLOW = 3;
    private final int COLOR_BLUE = 4;
    private final int COLOR_GREEN = 5;
    /**
     * Theme index read in onCreate; it is 1 (COLOR_LIGHT) when nothing has been stored yet.
     */
    private int COLOR = 0;
    /**
     * In setColor these hold color resource ids, not packed color values.
     */
    private int colorPrimary = 0;
    private int colorPrimaryDark = 0;
    private int colorAccent = 0;
    private int colorRipple = 0;
    private int colorBackground = 0;
    private int colorFont = 0;

    ListView listView;
    ThemeItemAdapter adapter;
    List<ThemeCardItem> cardItemList;

    private static Common mCommon;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Set in onCreate when a purchase is recorded, and then decides whether the ad containers are
     * hidden.
     */
    boolean bPurchase = false;

    /**
     * Starts SettingsActivity explicitly instead of relying on the back stack, then finishes so
     * this screen is not left beneath it.
     */
    private void doBack(){
        Intent nextIntent = new Intent(this,SettingsActivity.class);
        nextIntent.setAction(Intent.ACTION_VIEW);
        this.startActivity(nextIntent);
        finish();
    }

    /**
     * Builds the ten cards in a fixed order. A card's position is the index that onItemClick
     * stores and that the switches in onCreate and setColor decode, so reordering or inserting a
     * card shifts every theme mapping.
     */
    private List<ThemeCardItem> getRecord(){
        List<ThemeCardItem> records = new ArrayList<>();
        ThemeCardItem item;

        //DARK
        item = new ThemeCardItem();
        item.setColorBackground(R.color.colorPrimaryDarkGray);
        item.setColorPrimary(R.color.colorPrimaryGray);
        // The font color goes into the accent slot of the card.
        item.setColorAccent(R.color.colorFontGray);
        item.setText2(getString(R.string.color_dark));
        records.add(item);
        //LIGHT
        item = new ThemeCardItem();
        item.setColorBackground(R.color.colorPrimaryDarkLight);
        item.setColorPrimary(R.color.colorPrimaryLight);
        item.setColorAccent(R.color.colorFontLight);
        item.setText2(getString(R.string.color_light));
        records.add(item);
        //RED
        item = new ThemeCardItem();
        item.setColorBackground(R.color.colorPrimaryDarkRed);
        item.setColorPrimary(R.color.colorPrimaryRed);
        item.setColorAccent(R.color.colorFontRed);
        item.setText2(getString(R.string.color_red));
        records.add(item);
        //YELLOW
        item = new ThemeCardItem();
        item.setColorBackground(R.color.colorPrimaryDarkYellow);
        item.setColorPrimary(R.color.colorPrimaryYellow);
        item.setColorAccent(R.color.colorFontYellow);
        item.setText2(getString(R.string.color_yellow));
        records.add(item);
        //BLUE
        item = new ThemeCardItem();
        item.setColorBackground(R.color.colorPrimaryDarkBlue);
        item.setColorPrimary(R.color.colorPrimaryBlue);
        item.setColorAccent(R.color.colorFontBlue);
        item.setText2(getString(R.string.color_blue));
        records.add(item);
        //GREEN
        item = new ThemeCardItem();
        item.setColorBackground(R.color.colorPrimaryDarkGreen);
        item.setColorPrimary(R.color.colorPrimaryGreen);
        item.setColorAccent(R.color.colorFontGreen);
        item.setText2(getString(R.string.color_green));
        records.add(item);
        //PURPLE
        item = new ThemeCardItem();
        item.setColorBackground(R.color.colorPrimaryDarkPurple);
        item.setColorPrimary(R.color.colorPrimaryPurple);
        item.setColorAccent(R.color.colorFontPurple);
        item.setText2(getString(R.string.color_purple));
        records.add(item);
        //BROWN
        item = new ThemeCardItem();
        item.setColorBackground(R.color.colorPrimaryDarkBrown);
        item.setColorPrimary(R.color.colorPrimaryBrown);
        item.setColorAccent(R.color.colorFontBrown);
        item.setText2(getString(R.string.color_brown));
        records.add(item);
        //PINK
        item = new ThemeCardItem();
        item.setColorBackground(R.color.colorPrimaryDarkPink);
        item.setColorPrimary(R.color.colorPrimaryPink);
        item.setColorAccent(R.color.colorFontPink);
        item.setText2(getString(R.string.color_pink));
        records.add(item);
        //ORANGE
        item = new ThemeCardItem();
        item.setColorBackground(R.color.colorPrimaryDarkOrange);
        item.setColorPrimary(R.color.colorPrimaryOrange);
        item.setColorAccent(R.color.colorFontOrange);
        item.setText2(getString(R.string.color_orange));
        records.add(item);

        return records;
    }

    /**
     * True whenever Common reports no purchase for this context, which means a banner may be
     * shown.
     */
    private boolean isShowAd() {
        return !(mCommon.getPurchase(context));
    }

    //Dispach Key Eventのオーバーライド
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only an ACTION_DOWN of the back key calls doBack. The event still goes on to
        // super.dispatchKeyEvent, whose result is returned.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        doBack();
                        break;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Maps a theme index to three resource ids, using the same numbering as getRecord. For
     * example, index 2 selects the Red primary, dark and font colors. An index outside 0 to 9 hits
     * default and leaves the fields with their previous values, which are 0 before any assignment.
     */
    private void setColor(int COLOR) {
        switch (COLOR) {
            case COLOR_DARK:
                colorPrimary = R.color.colorPrimaryGray;
                colorPrimaryDark = R.color.colorPrimaryDarkGray;
                colorFont = R.color.colorFontGray;
                break;
            case COLOR_LIGHT:
                colorPrimary = R.color.colorPrimaryLight;
                colorPrimaryDark = R.color.colorPrimaryDarkLight;
                colorFont = R.color.colorFontLight;
                break;
            case COLOR_RED:
                colorPrimary = R.color.colorPrimaryRed;
                colorPrimaryDark = R.color.colorPrimaryDarkRed;
                colorFont = R.color.colorFontRed;
                break;

            case COLOR_YELLOW:
                colorPrimary = R.color.colorPrimaryYellow;
                colorPrimaryDark = R.color.colorPrimaryDarkYellow;
                colorFont = R.color.colorFontYellow;
                break;

            case COLOR_BLUE:
                colorPrimary = R.color.colorPrimaryBlue;
                colorPrimaryDark = R.color.colorPrimaryDarkBlue;
                colorFont = R.color.colorFontBlue;
                break;
            case COLOR_GREEN:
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
            default:
                break;
        } //switch (COLOR)

        // The base background takes the font color, not a background color. The resource is
        // fetched as a string and parsed with Color.parseColor, so it must resolve to text that
        // parseColor accepts, such as #RRGGBB.
        linearBase.setBackgroundColor(Color.parseColor( getString(colorFont)));

        constraintLayout = findViewById(R.id.linearBottom);
    }

    /**
     * Depends on listView already being found; rows are inflated from theme_card_item, one for
     * each record.
     */
    private void setList(){
        cardItemList = getRecord();
        adapter = new ThemeItemAdapter(this, R.layout.theme_card_item, cardItemList);

        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // The value is stored as a string because the click handler writes String.valueOf(i), so
        // it is parsed back here. A missing value gives "1", the light theme. Stored text that is
        // not numeric makes parseInt throw.
        COLOR = Integer.parseInt(pref.getString(getString(R.string.pref_color), String.valueOf(COLOR_LIGHT)));

        // setTheme has to run before super.onCreate and setContentView for the style to reach the
        // inflated views. An unknown index keeps the manifest theme.
        switch (COLOR) {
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
            default:
                break;
        } //switch (COLOR)
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list);

        // Enables the up arrow; its press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Created before isShowAd and showAdBanner, which both depend on these objects.
        mCommon = new Common();
        mAdUtil = new AdUtil();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        if (!isShowAd()){
            bPurchase = true;
        }

        if(bPurchase){
            FrameLayout adContainer = findViewById(R.id.ad_container);
            adContainer.setVisibility(View.GONE);
            LinearLayout linear = findViewById(R.id.ad);
            linear.setVisibility(View.GONE);
        } else {
            // Only kind 1 shows an AdMob banner; any other value shows nothing from this screen.
            int adNetworkKind = mCommon.getAdNetworkKind(mFirebaseRemoteConfig);

            // 1: AdMob banner
            if (adNetworkKind == 1) {
                showAdBanner();
            }
        }

        //背景色を設定
        linearBase = findViewById(R.id.linearBase);
        // linearBase must be found first, because setColor paints it.
        setColor(COLOR);

        //リスト作成
        listView = findViewById(R.id.listView);
        setList();

        //アイテムをクリックした時
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the same default preferences that onCreate reads pref_color from.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

                ActionBar actionBar = getSupportActionBar();

                // i is the row position from getRecord, so 0 to 9. Only the action bar background
                // changes here, to that theme's primary color; linearBase and the theme stay as
                // they are until onCreate runs again.
                switch(i) {
                    case 0:
                        //ActionBar＞背景色
                        actionBar.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.colorPrimaryGray));
                        break;
                    case 1:
                        //ActionBar＞背景色
                        actionBar.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.colorPrimaryLight));
                        break;
                    case 2:
                        //ActionBar＞背景色
                        actionBar.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.colorPrimaryRed));
                        break;
                    case 3:
                        //ActionBar＞背景色
                        actionBar.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.colorPrimaryYellow));
                        break;
                    case 4:
                        //ActionBar＞背景色
                        actionBar.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.colorPrimaryBlue));
                        break;
                    case 5:
                        //ActionBar＞背景色
                        actionBar.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.colorPrimaryGreen));
                        break;
                    case 6:
                        //ActionBar＞背景色
                        actionBar.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.colorPrimaryPurple));
                        break;
                    case 7:
                        //ActionBar＞背景色
                        actionBar.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.colorPrimaryBrown));
                        break;
                    case 8:
                        //ActionBar＞背景色
                        actionBar.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.colorPrimaryPink));
                        break;
                    case 9:
                        //ActionBar＞背景色
                        actionBar.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.color.colorPrimaryOrange));
                        break;
                }


                // リストアイテムが選択された時の処理
                // Preferenceに登録する
                editor.putString(getString(R.string.pref_color), String.valueOf(i));
                // commit writes synchronously, so the value is already saved if the user leaves at
                // once. The next onCreate here reads it to choose the theme.
                editor.commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // adView is non-null only if showAdBanner ran, which happens only without a purchase and
        // with network kind 1.
        if (isShowAd()){
            if (adView != null) {
                adView.destroy();
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                doBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Hides and pauses the banner before super.onPause. adView stays null when no banner was
        // created.
        if (adView != null) {
            adView.setVisibility(View.INVISIBLE);
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The banner is resumed only after super.onResume has run.
        super.onResume();

        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            adView.resume();
        }
    }

    /**
     * Keeps the returned AdView so that onPause, onResume and onDestroy can act on it.
     */
    private void showAdBanner(){
        adView = mAdUtil.showAdBanner(this, TAG, mCommon, mFirebaseRemoteConfig);
    }
}
