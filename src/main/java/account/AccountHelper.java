package account;

import android.content.Context;

import miui.accounts.ExtraAccountManager;

/**
 * The signed-in account of the device.
 */
public class AccountHelper {
    public static boolean isLoggedIn(Context context) {
        return ExtraAccountManager.getXiaomiAccount(context) != null;
    }

    /** The signed-in account's user id, or null. */
    public static String getUserId(Context context) {
        android.accounts.Account account = ExtraAccountManager.getXiaomiAccount(context);
        return account == null ? null : account.name;
    }
}
