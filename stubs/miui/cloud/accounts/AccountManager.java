// Stand-in for the maker's account manager wrapper: accounts of a type as the owner user sees them.
package miui.cloud.accounts;

import android.accounts.Account;
import android.os.UserHandle;

public class AccountManager {

    public static Account[] getAccountsByTypeAsUser(android.accounts.AccountManager am, String type) {
        if (UserHandle.myUserId() == UserHandle.USER_SYSTEM) {
            return am.getAccountsByType(type);
        }
        return am.getAccountsByTypeAsUser(type, UserHandle.of(UserHandle.USER_SYSTEM));
    }
}
