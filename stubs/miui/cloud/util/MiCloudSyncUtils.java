// Stand-in for the maker's sync utilities: which authorities are tied to a SIM, and the per-SIM auto sync switch (kept in Settings.Secure).
package miui.cloud.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.provider.Settings;

public class MiCloudSyncUtils {

    /** SMS and call log sync belong to a SIM, which must be activated for the cloud first. */
    public static boolean needActivate(String authority) {
        return "sms".equals(authority) || "call_log".equals(authority);
    }

    static String simKey(int simIndex, Account account, String authority) {
        return "micloud_auto_sync_sim" + simIndex + "_" + account.name + "_" + authority;
    }

    public static void setAutoSyncForSim(ContentResolver resolver, int simIndex, Account account, String authority, boolean enabled) {
        Settings.Secure.putInt(resolver, simKey(simIndex, account, authority), enabled ? 1 : 0);
    }

    /** Until set, a SIM follows the account's switch for the authority. */
    public static boolean getAutoSyncForSim(ContentResolver resolver, int simIndex, Account account, String authority) {
        int def = ContentResolver.getSyncAutomatically(account, authority) ? 1 : 0;
        return Settings.Secure.getInt(resolver, simKey(simIndex, account, authority), def) == 1;
    }
}
