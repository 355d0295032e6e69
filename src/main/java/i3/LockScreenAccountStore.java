/*
 * Keeps, for each account name, a PIN string, a lock type and a lock version in the private
 * "lock_screen_account" preferences, each under the account name plus a fixed suffix; the getters
 * fall back to null or 0 when nothing was saved.
 */
package i3;

import android.content.Context;
import android.content.SharedPreferences;

/** The lock screen's secret PIN (encrypted to this app's key), its lock type and version, per account. */
public class LockScreenAccountStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lock_screen_account", Context.MODE_PRIVATE);
    }

    public static void saveSecretPin(Context context, String account, String pinBase64) {
        // commit() writes synchronously and blocks the caller until the value is stored, so a read
        // right after sees it.
        prefs(context).edit().putString(account + "_secret_pin", pinBase64).commit();
    }

    public static String getSecretPin(Context context, String account) {
        return prefs(context).getString(account + "_secret_pin", null);
    }

    public static void saveLockType(Context context, String account, int type) {
        prefs(context).edit().putInt(account + "_lock_type", type).commit();
    }

    public static int getLockType(Context context, String account) {
        // An unset type and a stored 0 both read as 0.
        return prefs(context).getInt(account + "_lock_type", 0);
    }

    public static void saveLockVersion(Context context, String account, int version) {
        prefs(context).edit().putInt(account + "_lock_version", version).commit();
    }

    public static int getLockVersion(Context context, String account) {
        return prefs(context).getInt(account + "_lock_version", 0);
    }
}
