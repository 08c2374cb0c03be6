/*
 * Shared constant strings. They hold the package names of the timer apps, ids for the i-mobile
 * network, test device ids, the Firebase Remote Config keys read by Common.getAdNetworkKind, and
 * names of extras and preferences.
 */
package info.telrerel.timer.util;

import java.util.Arrays;
import java.util.List;

public class Constants {
    public static final String sTimer = "info.telrerel.timer";
    public static final String sKumamonTimer = "info.telrerel.kumamontimer";
    public static final String sLululoloTimer = "info.telrerel.lululolotimer";

    // i-mobile placeholder ids
    public static final String IM_PUBLISHER_ID = "00000";
    public static final String IM_MEDIA_ID = "000000";
    public static final String IM_SPOT_ID = "0000000";

    public static final List<String> testDeviceIds = Arrays.asList("TEST_DEVICE_ID");

    // Remote config keys
    public static final String sBannerConfigKey = "banner_enabled";
    /**
     * AdsTest.config writes "banner_enabled", "ad_network" and "banner_adg" as literals, so
     * renaming any of these keys must also change the test.
     */
    public static final String sAdNetworkConfigKey = "ad_network";
    public static final String sBannerAdgConfigKey = "banner_adg";
    public static final String sLaunchAdConfigKey = "launch_ad";
    public static final String sAppOpenConfigKey = "app_open_ad";

    // Preferences file and key of the value picked in the history
    public static final String EXTRA_VAL = "extra_val";
    public static final String SUPPORT_MAIL = "support@example.com";
    public static final int FONT_NAME_THIN = 0;
}
