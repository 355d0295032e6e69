package protection;

import android.content.Context;

import com.miui.cloudservice.util.MultiuserUtils;

import miui.accounts.ExtraAccountManager;

/**
 * Whether the account's data protection (end-to-end encryption) settings can be shown here.
 */
public class DataProtectionChecker {

    public static final class Status {
        /** 0 shown; -1 no signed-in account yet; 1 not the owner user, who alone holds the keys. */
        public final int code;

        Status(int code) {
            this.code = code;
        }

        public boolean canShowAccountPrivacy() {
            return code == 0;
        }
    }

    public static Status check(Context context) {
        if (!MultiuserUtils.isOwnerUser()) {
            return new Status(1);
        }
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            return new Status(-1);
        }
        return new Status(0);
    }
}
