/*
 * Checks the splash screen and the billing screen against the stored purchase flag. The splash
 * must apply the saved theme, set the flag from owned products and hand over to the timer. The
 * billing screen must show prices, record only completed purchases, and return to the timer on
 * back or up. Each test reads and writes the flag through the default SharedPreferences under the
 * key from pref_purchase_val. It opens activities with open(), which drains the main looper so
 * posted billing callbacks finish before any assertion.
 */
package info.telrerel.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAndBillingTest {
    private Context ctx;
    private SharedPreferences prefs;
    private String premium;
    private String subs;

    @Before
    public void setUp() throws Exception {
        AppStart.createProviders();
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        premium = ctx.getString(R.string.item_id_001);
        subs = ctx.getString(R.string.item_id_002);
    }

    /**
     * Returns -1 when the key was never written, so a test can tell "never set" apart from an
     * explicit 0.
     */
    private int flag() {
        return prefs.getInt(ctx.getString(R.string.pref_purchase_val), -1);
    }

    private void setFlag(int value) {
        // commit() is synchronous, so the value is stored before the activity under test is built
        // and reads it.
        prefs.edit().putInt(ctx.getString(R.string.pref_purchase_val), value).commit();
    }

    private <T extends Activity> T open(Class<T> cls) {
        // setup() drives create, start and resume; idling the main looper afterwards runs whatever
        // those steps posted, such as billing query results.
        T activity = Robolectric.buildActivity(cls).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Builds a purchase from JSON whose token is "t-" plus the product id. Every call to
     * getPurchaseToken() appends that token to tokens, so a test can see which purchases had their
     * token read, e.g. a premium purchase adds "t-" + premium.
     */
    private static Purchase purchase(String id, int state, boolean acked, List<String> tokens) throws Exception {
        String json = "{\"productIds\":[\"" + id + "\"],\"purchaseState\":" + state
                + ",\"purchaseToken\":\"t-" + id + "\",\"acknowledged\":" + acked + "}";
        return new Purchase(json, "sig") {
            @Override
            public String getPurchaseToken() {
                tokens.add(super.getPurchaseToken());
                return super.getPurchaseToken();
            }
        };
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Passing requires both that the next started activity is CountTimer and that the source
     * activity is finishing, so the timer replaces it instead of stacking on top.
     */
    private void assertOpensTimer(Activity activity) {
        assertEquals(CountTimer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAppliesThemeResetsFlagAndOpensTimer() {
        // The colour index "4" must yield AppThemeBlue; the flag is preset to 1 and must come back
        // as 0 when nothing is owned.
        prefs.edit().putString(ctx.getString(R.string.pref_color), "4").commit();
        setFlag(1);
        SplashActivity splash = open(SplashActivity.class);
        assertEquals(R.style.AppThemeBlue, splash.getThemeResId());
        assertEquals(0, flag());
        assertOpensTimer(splash);
    }

    @Test
    public void startSetsFlagForOwnedProductBeforeOpeningTimer() {
        BillingClient.ownForTest(ctx, premium, BillingClient.ProductType.INAPP);
        List<Boolean> timerOpenedFirst = new ArrayList<>();
        // At each preference change, records whether the timer start is already queued. The
        // expected [false, false] means exactly two writes happen, both before the timer is
        // opened.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> timerOpenedFirst.add(
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        prefs.registerOnSharedPreferenceChangeListener(listener);
        assertOpensTimer(open(SplashActivity.class));
        assertEquals(1, flag());
        assertEquals(Arrays.asList(false, false), timerOpenedFirst);
    }

    @Test
    public void billingShowsPricesPurchaseSetsFlagAndBackReturns() throws Exception {
        setFlag(0);
        BillingActivity billing = open(BillingActivity.class);
        Button buy = billing.findViewById(R.id.btnBuy);
        Button buy2 = billing.findViewById(R.id.btnBuy2);
        // The expected price is 1.99 in the default locale's currency format, e.g. "$1.99" under a
        // US locale, shown after each product id and a colon.
        String price = NumberFormat.getCurrencyInstance().format(1.99);
        assertEquals(premium + ":" + price, buy.getText().toString());
        assertEquals(subs + ":" + price, buy2.getText().toString());

        // Clicking both buy buttons alone must neither change the flag nor disable the buttons;
        // only a purchase update may do that.
        buy.performClick();
        buy2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, flag());
        assertTrue(buy.isEnabled() && buy2.isEnabled());

        List<String> tokens = new ArrayList<>();
        // An OK result with a state-1 premium purchase that is not acknowledged and a state-1
        // subscription that is acknowledged sets the flag to 1 and disables both buttons. Only the
        // unacknowledged purchase's token is read.
        billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Arrays.asList(
                purchase(premium, 1, false, tokens), purchase(subs, 1, true, tokens)));
        assertEquals(1, flag());
        assertFalse(buy.isEnabled() || buy2.isEnabled());
        assertEquals(Arrays.asList("t-" + premium), tokens);

        // Both the back key and the up arrow on a second instance must lead to the timer.
        billing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpensTimer(billing);
        BillingActivity other = open(BillingActivity.class);
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertOpensTimer(other);
    }

    @Test
    public void billingQueryFindsOwnedProducts() {
        setFlag(0);
        // With both products owned before the screen opens, the query made at start alone sets the
        // flag and disables both buttons.
        BillingClient.ownForTest(ctx, premium, BillingClient.ProductType.INAPP);
        BillingClient.ownForTest(ctx, subs, BillingClient.ProductType.SUBS);
        BillingActivity billing = open(BillingActivity.class);
        assertEquals(1, flag());
        assertFalse(billing.findViewById(R.id.btnBuy).isEnabled());
        assertFalse(billing.findViewById(R.id.btnBuy2).isEnabled());
    }

    @Test
    public void pendingOrFailedPurchaseSetsNothing() throws Exception {
        setFlag(0);
        BillingActivity billing = open(BillingActivity.class);
        List<String> tokens = new ArrayList<>();
        // A state-4 purchase with an OK result and a state-1 purchase with USER_CANCELED must
        // leave the flag at 0, read no token and keep both buttons enabled.
        billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Arrays.asList(purchase(premium, 4, false, tokens)));
        billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED),
                Arrays.asList(purchase(subs, 1, false, tokens)));
        assertEquals(0, flag());
        assertTrue(tokens.isEmpty());
        assertTrue(billing.findViewById(R.id.btnBuy).isEnabled());
        assertTrue(billing.findViewById(R.id.btnBuy2).isEnabled());
    }
}
