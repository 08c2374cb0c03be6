/*
 * Detects an app update by comparing the installed long versionCode with the one stored in default
 * preferences under last_version_code. The first check after each change writes the new code.
 */
package info.telrerel.timer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.content.pm.PackageInfoCompat;

public class VersionUtil {
    private static final String KEY_VERSION_CODE = "last_version_code";

    // True once after the installed versionCode grew; a first install only records it.
    public static boolean isUpdate(Context context) {
        long current;
        try {
            current = PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no code has been stored yet, which is the first run after install.
        long last = pref.getLong(KEY_VERSION_CODE, -1);
        if (last == current) {
            return false;
        }
        pref.edit().putLong(KEY_VERSION_CODE, current).apply();
        // The new code is stored before returning, so the next call sees the two codes equal and
        // returns false. A first run or a downgrade only records the code. For example, stored 5
        // and installed 6 gives true once.
        return last != -1 && last < current;
    }
}
