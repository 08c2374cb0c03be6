/*
 * Shared helpers for the timer screens. They turn keypad digits into seconds and H:MM:SS text,
 * read the purchase flag, pick the ad network from Firebase Remote Config, and report device facts
 * such as tablet width, GDPR region and version name. The two digit methods share toHms, which
 * right-aligns the input into six characters so that the last two digits are always the seconds.
 */
package info.telrerel.timer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import info.telrerel.timer.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Common {
    public static final String sValData = "val_data";
    public static final String sAlarmFlg = "alarm_flg";
    public static final int ALARM_OFF = 0;
    public static final int ALARM_ON = 1;

    public final long[] arrClick = {0, 30};
    public final long[] arrAlarm = {0, 500, 500};

    // EEA countries and the UK
    private static final List<String> GDPR_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB");

    public boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    // Keypad digits padded to HHMMSS, read from the right.
    private String toHms(String digits) {
        // Pads the digits and keeps the last six characters, so "130" becomes "000130" (0 h, 01 m,
        // 30 s), and input longer than six digits keeps only its rightmost six.
        String s = "000000" + digits;
        return s.substring(s.length() - 6);
    }

    public int getSecondConvert(String digits) {
        String s = toHms(digits);
        // The minute and second fields are not capped at 59: "99" gives 99 seconds, and "9999"
        // gives 99*60+99 = 6039.
        return Integer.parseInt(s.substring(0, 2)) * 3600
                + Integer.parseInt(s.substring(2, 4)) * 60
                + Integer.parseInt(s.substring(4));
    }

    public String getTimeFormat(String digits) {
        String s = toHms(digits);
        // The hours lose their leading zero, while minutes and seconds keep two digits, so "130"
        // gives "0:01:30".
        return Integer.parseInt(s.substring(0, 2)) + ":" + s.substring(2, 4) + ":" + s.substring(4);
    }

    public String getTimeFormatFromSecond(int seconds) {
        // With Locale.US the digits stay ASCII. For example, 3725 gives "1:02:05", and hours keep
        // counting past 24.
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public boolean getPurchase(Context context) {
        // Only a stored 1 counts as purchased, and a missing key reads as 0.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.pref_purchase_val), 0) == 1;
    }

    public boolean isGdpr(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country is tried first. The device locale's country is used when there is no
        // telephony service or the SIM value is empty, and it is uppercased before the lookup in
        // the EEA/UK list.
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (isNullOrEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return GDPR_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    public static boolean isTablet(Context context) {
        // AdUtil uses this check to choose the leaderboard size over the standard banner.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can't be found yields an empty name instead of an exception.
            return "";
        }
    }

    public int getAdNetworkKind(FirebaseRemoteConfig remoteConfig) {
        // When banner_enabled is false the kind is 0, whatever ad_network holds. Otherwise the
        // ad_network number is narrowed to an int.
        if (!remoteConfig.getBoolean(Constants.sBannerConfigKey)) {
            return 0;
        }
        return (int) remoteConfig.getLong(Constants.sAdNetworkConfigKey);
    }
}
