/*
 * Shows a purchase screen for one one-time product and one subscription through Play Billing, in
 * the color scheme picked in preferences. onCreate sets the theme, reads both product IDs from
 * resources and opens the billing connection; once setup succeeds, each product's details are
 * queried, cached, written onto its buy button, and followed by a query of purchases already owned
 * of that type. Tapping a button launches the billing flow from the cached details. New purchases
 * arrive in onPurchasesUpdated and are acknowledged; new and existing purchases both set a stored
 * purchase flag and disable their button. Back or Up returns to CountTimer and finishes this
 * screen.
 */
package info.telrerel.timer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;

import info.telrerel.timer.util.Common;

import java.util.List;

/**
 * Registered in onCreate as the billing client's purchase listener and passed as the
 * acknowledgement callback, so both kinds of billing result come back to this activity.
 */
public class BillingActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {


    /**
     * Values 0 to 5 of the stored color preference; values 6 to 9 have no constant and appear as
     * bare literals in the switches in onCreate and setColor.
     */
    private final int COLOR_DARK = 0;
    private final int COLOR_LIGHT = 1;
    private final int COLOR_RED = 2;
    private final int COLOR_YELLOW = 3;
    private final int COLOR_BLUE = 4;
    private final int COLOR_GREEN = 5;
    /**
     * Replaced in onCreate by the parsed preference before either switch reads it.
     */
    private int COLOR = COLOR_DARK;
    /**
     * These hold string resource IDs, not colors; setColor assigns them and resolves each through
     * getString and Color.parseColor.
     */
    private int colorPrimary = 0;
    private int colorPrimaryDark = 0;
    private int colorFont = 0;
    /**
     * Both point at this instance; context is used for preferences in onPurchasesUpdated and is
     * returned by getActivityContext for the anonymous purchase listener.
     */
    private Activity activity = BillingActivity.this;
    private Context context = BillingActivity.this;
    private ConstraintLayout constraintBase;
    private TextView txtTitle;
    private LinearLayout linearLine;
    private TextView txtItemTitle1;
    private TextView txtDescription1;
    private TextView txtHistory;
    private Button btnBuy;
    private Button btnBuy2;


    private FirebaseAnalytics mFirebaseAnalytics;
    private static Common mCommon;
    private BillingClient billingClient;
    /**
     * Cache of product details shared by the getProduct callbacks and read by getProductDetails;
     * it stays null until a successful details response with at least one item arrives.
     */
    private List<ProductDetails> mProductDetailsList;

    /**
     * Static and empty until onCreate fills them from string resources; every click, details and
     * purchase check compares product IDs against these two values.
     */
    private static String SKU_PREMIUM = "";
    private static String SKU_SUBS = "";

    private static final String TAG = "BillingActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The color is stored as a string and parsed to an int; when the key is absent the default
        // is the string form of COLOR_LIGHT, so the light theme is used.
        COLOR = Integer.parseInt(mSharedPreferences.getString(getString(R.string.pref_color), String.valueOf(COLOR_LIGHT)));

        // setTheme runs before super.onCreate and setContentView so the inflated layout picks up
        // the chosen style; a value outside 0 to 9 sets no theme here.
        switch (COLOR) {
            case COLOR_DARK:
                BillingActivity.this.setTheme(R.style.AppThemeGray);
                break;
            case COLOR_LIGHT:
                BillingActivity.this.setTheme(R.style.AppThemeLight);
                break;
            case COLOR_RED:
                BillingActivity.this.setTheme(R.style.AppThemeRed);
                break;
            case COLOR_YELLOW:
                BillingActivity.this.setTheme(R.style.AppThemeYellow);
                break;
            case COLOR_BLUE:
                BillingActivity.this.setTheme(R.style.AppThemeBlue);
                break;
            case COLOR_GREEN:
                BillingActivity.this.setTheme(R.style.AppThemeGreen);
                break;
            case 6:
                BillingActivity.this.setTheme(R.style.AppThemePurple);
                break;
            case 7:
                BillingActivity.this.setTheme(R.style.AppThemeBrown);
                break;
            case 8:
                BillingActivity.this.setTheme(R.style.AppThemePink);
                break;
            case 9:
                BillingActivity.this.setTheme(R.style.AppThemeOrange);
                break;
            default:
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCommon = new Common();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // 作成したアイテムのIDをセット
        SKU_PREMIUM = getString(R.string.item_id_001);
        SKU_SUBS = getString(R.string.item_id_002);

        constraintBase = findViewById(R.id.constraintBase);
        txtTitle = findViewById(R.id.txtTitle);
        linearLine = findViewById(R.id.linearLine);
        txtItemTitle1 = findViewById(R.id.txtItemTitle1);
        txtDescription1 = findViewById(R.id.txtDescription1);
        txtHistory = findViewById(R.id.txtHistory);
        btnBuy = findViewById(R.id.btnBuy);
        btnBuy2 = findViewById(R.id.btnBuy2);

        // Establish connection to billing client
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // The connection opens asynchronously; until setup reports OK and details arrive the cache
        // is empty, so a tap on either button returns from startPurchase without doing anything. A
        // disconnect is not handled and no reconnect is tried.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The two queries run independently and their callbacks may arrive in either
                // order; each one fills the cache and labels its own button.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // 製品情報を取得
                    getProduct(BillingClient.ProductType.INAPP, SKU_PREMIUM);
                    getProduct(BillingClient.ProductType.SUBS, SKU_SUBS);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Each button buys the product whose ID it passes; SUBS additionally needs an offer token,
        // which startPurchase reads from the cached details.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPurchase(SKU_PREMIUM);
            }
        });
        btnBuy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPurchase(SKU_SUBS);
            }
        });

        // 色のセット
        setColor(COLOR);
    }
    @Override
    protected void onRestart(){
        super.onRestart();
    }
    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    protected void onDestroy(){
        // Closes the connection opened in onCreate; billingClient is set in onCreate, so it is not
        // null here.
        super.onDestroy();
        //Disconnect the billing client after using the billing client
        billingClient.endConnection();
    }


    // 戻るキーを押した場合
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on ACTION_DOWN gives one navigation per press instead of one for the press
        // and one for the release; the event still goes on to the superclass afterwards.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            doBack();
        }
        return super.dispatchKeyEvent(event);
    }


    // ActionBarの戻るボタンを押した場合
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate arrives as android.R.id.home and is routed to the
            // same back path as the hardware key.
            case android.R.id.home:
                doBack();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // 戻る処理
    private void doBack() {
        // An explicit intent to CountTimer with ACTION_VIEW, followed by finish, so this screen
        // does not stay on the back stack beneath it.
        Intent intent = new Intent(BillingActivity.this, CountTimer.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
        this.finish();
    }

    /**
     * Listen to new Purchases.
     * @param billingResult return
     * @param list purchase items
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        //if purchase response is ok and purchase list is not null then handle purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // Acknowledgement is tried before the state filter; handlePurchase itself skips
            // anything not PURCHASED, so pending purchases are neither acknowledged nor recorded.
            for (final Purchase purchase : list) {
                //acknowledge the purchase if it is not acknowledged yet.
                handlePurchase(purchase);
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                SharedPreferences.Editor editor;
                // Only the first product ID of each purchase is checked. Both products write the
                // same key with value 1 through a synchronous commit, e.g. a purchase whose
                // products are [SKU_SUBS] stores 1 and disables only btnBuy2.
                if (purchase.getProducts().get(0).equals(SKU_PREMIUM)) {
                    editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putInt(getString(R.string.pref_purchase_val), 1);
                    editor.commit();
                    btnBuy.setEnabled(false);
                }
                if (purchase.getProducts().get(0).equals(SKU_SUBS)) {
                    editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putInt(getString(R.string.pref_purchase_val), 1);
                    editor.commit();
                    btnBuy2.setEnabled(false);
                }
            }
        }
    }
    //If purchase is successful then handle it.
    private void handlePurchase(Purchase purchase) {
        // A purchase is acknowledged only once it is PURCHASED and not yet acknowledged; the
        // result arrives in onAcknowledgePurchaseResponse because this activity is passed as the
        // listener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        }
    }
    /**
     * Receives the outcome of each acknowledgePurchase call; the code is read but nothing is
     * stored, shown or retried based on it.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        billingResult.getResponseCode();
    }
    //Retrieving products
    private void getProduct(String productType, final String productId) {
        // Each call asks for exactly one product, so the two calls in onCreate give two separate
        // responses.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build()
        );
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> prodDetailsList) {
                        Log.v(TAG, "onProductDetailsResponse:" + productId + " ResponseCode:" + billingResult.getResponseCode());
                        String skuTitle = "";
                        String skuPrice = "";
                        String skuDescription = "";
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (prodDetailsList != null) {
                                for (ProductDetails item : prodDetailsList) {
                                    // The first non-empty list becomes the cache object itself,
                                    // and items from later responses are added to it; e.g. if the
                                    // INAPP response arrives first, the cache is that list and the
                                    // SUBS item is then appended.
                                    if (mProductDetailsList == null) {
                                        mProductDetailsList = prodDetailsList;
                                    } else {
                                        mProductDetailsList.add(item);
                                    }
                                    // skuTitle holds the product ID, not the title, because it is
                                    // matched against SKU_PREMIUM and SKU_SUBS below.
                                    skuTitle = item.getProductId();
                                    item.getTitle();
                                    // One-time products take the price of their single offer;
                                    // subscriptions take the first pricing phase of the first
                                    // offer, which is also the offer whose token startPurchase
                                    // uses.
                                    if (productType.equals(BillingClient.ProductType.INAPP)){
                                        skuPrice = item.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    } else {
                                        skuPrice = item.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                    }
                                    skuDescription = item.getDescription();
                                    // The button reads "description:price". Owned purchases of
                                    // this type are queried only after its details arrive, so a
                                    // failed details query also leaves the button enabled.
                                    if (skuTitle.equals(SKU_PREMIUM)) {
                                        Log.v(TAG, "onProductDetailsResponse set SKU_PREMIUM");
                                        btnBuy.setText(skuDescription + ":" + skuPrice);
                                        queryPurchase(BillingClient.ProductType.INAPP);
                                    }
                                    if (skuTitle.equals(SKU_SUBS)) {
                                        Log.v(TAG, "onProductDetailsResponse set SKU_SUBS");
                                        btnBuy2.setText(skuDescription + ":" + skuPrice);
                                        queryPurchase(BillingClient.ProductType.SUBS);
                                    }
                                }
                            }
                        } else {
                            // On any non-OK response only the debug message is logged, and the
                            // button keeps its layout text.
                            Log.v(TAG, billingResult.getDebugMessage());
                        }
                    }
                }
        );
    }

    /**
     * Returns the product details for the given product if there is any product in the cached list with same product id.
     *
     * @param productId
     * @return A {@link ProductDetails} object.
     */
    private ProductDetails getProductDetails(String productId) {
        // Returns null before any details have arrived or when no cached entry has a matching ID;
        // startPurchase then returns without launching anything.
        if (mProductDetailsList == null) {
            return null;
        }
        for (ProductDetails product : mProductDetailsList) {
            if (product.getProductId().equals(productId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Runs the purchase flow if the product is valid.
     */
    private void startPurchase(String productId) {
        ProductDetails productDetails = getProductDetails(productId);
        if (productDetails == null) {
            return;
        }

        // One-time products keep the empty token; the subscription uses the token of its first
        // offer, matching the price shown on btnBuy2.
        String offerToken = "";
        if (productId.equals(SKU_SUBS)) {
            offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        }
        // An activity reference from which the billing flow will be launched.
        Activity activity = this;
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                .setOfferToken(offerToken)
                                .build()
                );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        // Process the result.
        int responseCode = billingResult.getResponseCode();
        // launchBillingFlow only reports whether the flow could start; the real outcome arrives
        // later in onPurchasesUpdated. OK or ITEM_ALREADY_OWNED shows the debug message in
        // txtHistory and disables the matching button.
        if ((responseCode == BillingClient.BillingResponseCode.OK)
                || (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)) {
            if (productId.equals(SKU_PREMIUM)) {
                txtHistory.setText(billingResult.getDebugMessage());
                btnBuy.setEnabled(false);
            }
            if (productId.equals(SKU_SUBS)) {
                txtHistory.setText(billingResult.getDebugMessage());
                btnBuy2.setEnabled(false);
            }
        }
    }
    //get old purchase data from the play store cache
    private void queryPurchase(String productType) {
        // Asks Play for purchases of one product type already held by the account, so a reinstall
        // or a second device restores the stored flag and the disabled buttons.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build(),
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // With no purchases only a log line is written, and both buttons keep
                            // their current state.
                            if (purchases.isEmpty()) {
                                Log.v(TAG, "onQueryPurchasesResponse isEmpty " + productType);
                            } else {
                                for (Purchase purchase : purchases) {
                                    // Same state and first-product filter as onPurchasesUpdated,
                                    // but no acknowledgement is made here; nothing in this class
                                    // writes any value other than 1 to the purchase key.
                                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                        continue;
                                    }

                                    if (purchase.getProducts().get(0).equals(SKU_PREMIUM)) {
                                        Log.v(TAG, "onQueryPurchasesResponse SKU_PREMIUM");
                                        btnBuy.setEnabled(false);

                                        SharedPreferences.Editor editor;
                                        // Inside the anonymous listener "this" is the listener, so
                                        // the activity context comes from getActivityContext.
                                        editor = PreferenceManager.getDefaultSharedPreferences(getActivityContext()).edit();
                                        editor.putInt(getString(R.string.pref_purchase_val), 1);
                                        editor.commit();
                                    }
                                    if (purchase.getProducts().get(0).equals(SKU_SUBS)) {
                                        Log.v(TAG, "onQueryPurchasesResponse SKU_SUBS");
                                        btnBuy2.setEnabled(false);

                                        SharedPreferences.Editor editor;
                                        editor = PreferenceManager.getDefaultSharedPreferences(getActivityContext()).edit();
                                        editor.putInt(getString(R.string.pref_purchase_val), 1);
                                        editor.commit();
                                    }

                                }
                            }
                        }


                    }
                }
        );
    }

    // 色のセット
    private void setColor(int color) {
        LinearLayout lnearBase = findViewById(R.id.lnearBase);

        // Mirrors the theme switch in onCreate, mapping each stored value to three color string
        // resources; a value outside 0 to 9 leaves the fields as they were.
        switch (color) {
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
        }
        // The background takes the font color while the title, divider line and item texts take
        // the primary color; each resource string is parsed as a color by Color.parseColor.
        constraintBase.setBackgroundColor(Color.parseColor(getString(colorFont)));
        txtTitle.setTextColor(Color.parseColor(getString(colorPrimary)));
        txtTitle.setTextColor(Color.parseColor(getString(colorPrimary)));
        linearLine.setBackgroundColor(Color.parseColor(getString(colorPrimary)));
        txtItemTitle1.setTextColor(Color.parseColor(getString(colorPrimary)));
        txtDescription1.setTextColor(Color.parseColor(getString(colorPrimary)));


    }

    /**
     * Gives the anonymous purchase listener in queryPurchase the activity context it cannot reach
     * through "this".
     */
    private Context getActivityContext() {
        return context;
    }



}
