/*
 * Launch screen that applies the saved theme, starts the ad SDK for users without a purchase and
 * checks owned purchases before opening the timer. onCreate resets the stored purchase flag to 0,
 * connects the billing client, and on a successful setup queries in-app products and then
 * subscriptions. Each query callback sets the flag to 1 when the first product of a returned
 * purchase matches either configured item id. Only the subscription query's callback moves on to
 * CountTimer and finishes the splash screen; if setup does not report OK, no query runs and the
 * screen does not move on.
 */
package info.telrerel.timer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;

import info.telrerel.timer.util.Common;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SplashActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private static final String TAG = "SplashActivity";
    /**
     * Context used for preference access inside the billing callbacks.
     */
    private Context context = this;
    private ConstraintLayout constraintRoot;
    private int COLOR = 0;

    /**
     * Filled from string resources in onCreate before any query runs; the query callbacks compare
     * product ids against them.
     */
    private static String SKU_PREMIUM = "";
    private static String SKU_SUBS = "";
    private BillingClient billingClient;

    private SharedPreferences sharedPreferences;
    private Common mCommon;

    /**
     * Always finishes the splash screen after starting cls.
     */
    private void doTransition(Class<?> cls) {

        doTransition(cls,true);

    }

    private void doTransition(Class<?> cls, boolean f) {

        Intent intent = new Intent(this, cls);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);

        if (f) {
            // 画面を破棄します
            finish();
        }

    }

    /**
     * Called in onCreate before the flag is reset to 0, so it sees the value saved by the previous
     * launch.
     */
    private boolean isShowAd() {
        boolean purchase = mCommon.getPurchase(context);
        if (purchase) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // テーマ色設定
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String color = sharedPreferences.getString(getString(R.string.pref_color),
                String.valueOf(1));

        // Theme index; a stored value that is not a number makes parseInt throw before anything is
        // shown.
        COLOR = Integer.parseInt(color);

        // setTheme is called before super.onCreate so the layout inflates with the chosen style;
        // indexes outside 0 to 9 set no style.
        switch (COLOR) {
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
        setContentView(R.layout.activity_splash);

        // ぱんくずリストはBlank
        getSupportActionBar().setTitle("");

        mCommon = new Common();

        setColor();

        if (isShowAd()) {
            // AdG 初期化
            FiveAdConfig config = new FiveAdConfig(getString(R.string.five_app_id));
            // Test mode is turned on from a boolean resource before initialize.
            boolean isTest = getResources().getBoolean(R.bool.adg_test_mode);
            //テストする場合、以下のフィールドをtrueにセットする
            if (isTest) {
                config.isTest = true;
            }
            FiveAd.initialize(this, config);
        }


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // 課金ステータスを初期化
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Cleared on each launch, so the flag is 1 afterwards only if a query in this launch finds
        // a matching purchase.
        editor.putInt(getString(R.string.pref_purchase_val), 0);
        editor.commit();

        SKU_PREMIUM = getString(R.string.item_id_001);
        SKU_SUBS = getString(R.string.item_id_002);

        // 課金情報を取得して設定
        // Establish connection to billing client
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Connection is asynchronous; the queries start only from onBillingSetupFinished.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(@NonNull @NotNull BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // 正常に接続されていたら、購入情報を照会
                    queryPurchase(BillingClient.ProductType.INAPP);
                    // The second query is the one that navigates; the first only records its
                    // result.
                    queryPurchase(BillingClient.ProductType.SUBS, true);
                }
            }
        });
    }

    private void setColor() {

        constraintRoot = findViewById(R.id.constraintRoot);
    }

    /**
     * Runs the query without leaving the splash screen.
     */
    private void queryPurchase(String type) {

        queryPurchase(type,false);

    }

    private void queryPurchase(String type, boolean navigate){
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(type)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(
                            @NonNull BillingResult billingResult,
                            @NonNull List<Purchase> purchases) {

                        // On a failed response the flag stays 0, but the navigate step below still
                        // runs.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // process returned purchase list, e.g. display the plans user owns
                            if (purchases.isEmpty()) {
                                Log.v(TAG, "onQueryPurchasesResponse isEmpty");
                            } else {
                                for (Purchase purchase : purchases) {
                                    // Only the first product of each purchase is examined: a
                                    // purchase holding products A and B matches only through A.
                                    Log.v(TAG, purchase.getProducts().get(0).toString());

                                    // Both item ids record the same value, 1, so the flag does not
                                    // tell which product was bought.
                                    if (purchase.getProducts().get(0).equals(SKU_PREMIUM)) {
                                        Log.v(TAG, "onQueryPurchasesResponse SKU_PREMIUM");
                                        SharedPreferences sharedPreferences;
                                        sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // 課金済みを登録
                                        editor.putInt(getString(R.string.pref_purchase_val), 1);
                                        editor.commit();
                                    }
                                    if (purchase.getProducts().get(0).equals(SKU_SUBS)) {
                                        Log.v(TAG, "onQueryPurchasesResponse SKU_SUBS");
                                        SharedPreferences sharedPreferences;
                                        sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // 課金済みを登録
                                        editor.putInt(getString(R.string.pref_purchase_val), 1);
                                        editor.commit();
                                    }
                                }

                            }
                        }
                        // Runs whatever the response code, so a failed subscription query still
                        // opens the timer.
                        if (navigate){
                            // チェックが完了したらタイマーへ
                            doTransition(CountTimer.class);
                        }
                    }
                }
        );
    }

    /**
     * Registered through setListener; purchase updates are ignored, and the stored flag comes only
     * from the queries.
     */
    @Override
    public void onPurchasesUpdated(@NonNull @NotNull BillingResult billingResult, @Nullable @org.jetbrains.annotations.Nullable List<Purchase> purchases) {

    }

}
