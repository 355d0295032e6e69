package passkeepersupport;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import com.miui.cloudservice.security.VelvaTorSupport;

import miui.accounts.ExtraAccountManager;

/**
 * Whether the password keeper can sync, and whether its sync is on.
 */
public class PassKeeperSupport {
    static final String AUTHORITY = "miui.autofill";

    /** The password keeper syncs where the device can hold its master key. */
    public static boolean isSupported(Context context, String scene) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        return account != null && VelvaTorSupport.isSupported(context, account);
    }

    /** 1 when the account syncs passwords automatically, else 0. */
    public static int getSyncSwitchStatus(Context context, Account account) {
        return ContentResolver.getSyncAutomatically(account, AUTHORITY) ? 1 : 0;
    }
}
