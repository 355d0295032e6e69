package sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import miui.accounts.ExtraAccountManager;

/**
 * Turns a data type's sync on for the signed-in account.
 */
public class SyncSwitchHelper {

    /** code 0 when on, -1 when there's no account or the authority is unknown. */
    public static Result openSync(Context context, String authority, boolean byUser) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null || authority == null || authority.isEmpty()) {
            return new Result(-1);
        }
        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.setSyncAutomatically(account, authority, true);
        return new Result(0);
    }

    public static class Result {
        public final int code;

        Result(int code) {
            this.code = code;
        }

        public boolean isSuccess() {
            return code == 0;
        }
    }
}
