// Stand-in for the maker's account helper: the signed-in account is the Android account of type com.xiaomi.
package miui.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class ExtraAccountManager {

    public static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

    public static Account getXiaomiAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(XIAOMI_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
