/*
 * Records in its own private "reward" preferences file when the user last earned a reward, and
 * answers whether that was less than an hour ago. setNow stores the clock time and isReward
 * compares it with now.
 */
package info.telrerel.timer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class RewardManager {
    private static final String PREF_NAME = "reward";
    private static final String KEY_TIME = "reward_time";
    // Ads stay hidden for one hour after a reward
    private static final long REWARD_PERIOD_MS = 60 * 60 * 1000L;

    private final SharedPreferences pref;

    public RewardManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setNow() {
        pref.edit().putLong(KEY_TIME, System.currentTimeMillis()).apply();
    }

    public boolean isReward() {
        long time = pref.getLong(KEY_TIME, 0);
        // A stored 0 means there has never been a reward, which gives false. For example, 59
        // minutes after setNow gives true, and 60 minutes gives false.
        return time != 0 && System.currentTimeMillis() - time < REWARD_PERIOD_MS;
    }
}
