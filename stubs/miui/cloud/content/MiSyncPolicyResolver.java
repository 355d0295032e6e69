// Stand-in for the maker's sync policy store (sync strategy and pause-until time per account), kept in the app's preferences.
package miui.cloud.content;

import android.accounts.Account;
import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Policy is kept only in this app's own preferences file, keyed by account type and name. An
 * account with nothing stored reads as the optimized strategy and a pause time of 0.
 */
public class MiSyncPolicyResolver {

    private static final int STRATEGY_OFFICIAL = 0;
    private static final int STRATEGY_MI_OPTIMIZED = 1;

    public static int MI_SYNC_STRATEGY_OFFICIAL() {
        return STRATEGY_OFFICIAL;
    }

    public static int MI_SYNC_STRATEGY_MI_OPTIMIZED() {
        return STRATEGY_MI_OPTIMIZED;
    }

    /** The result message of a sync the policy cancelled. */
    public static String SYNC_ERROR_MI_CANCELED() {
        return "mi_canceled";
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("mi_sync_policy", Context.MODE_PRIVATE);
    }

    private static String key(String what, Account account) {
        return what + ":" + account.type + ":" + account.name;
    }

    public static int getMiSyncStrategy(Account account) {
        return prefs().getInt(key("strategy", account), STRATEGY_MI_OPTIMIZED);
    }

    public static void setMiSyncStrategy(Account account, int strategy) {
        prefs().edit().putInt(key("strategy", account), strategy).apply();
    }

    public static long getMiSyncPauseToTime(Account account) {
        return prefs().getLong(key("pause_to", account), 0L);
    }

    public static void setMiSyncPauseToTime(Account account, long pauseToTime) {
        prefs().edit().putLong(key("pause_to", account), pauseToTime).apply();
    }

    public static void setMiSyncResume(Account account) {
        prefs().edit().remove(key("pause_to", account)).apply();
    }
}
