/*
 * Keeps the current account in a volatile field of a lazily loaded singleton. init and
 * tryUpdateAccount reload it from AccountUtils. getAccount reloads it through
 * SchedulingManager.appContext only while the field is still null.
 */
package com.xiaomi.cloudkit.filesync.manager;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager;
import com.xiaomi.cloudkit.filesync.utils.AccountUtils;

public class MiDriveAccountManager {

    private volatile Account account;

    private MiDriveAccountManager() {}

    public static MiDriveAccountManager getInstance() {
        return SingletonHolder.get();
    }

    public Account tryUpdateAccount(Context context) {
        account = AccountUtils.getAccount(context);
        return account;
    }

    /**
     * Can still return null if the reload finds no account. In that case the reload is tried again
     * on the next call.
     */
    public Account getAccount() {
        if (account == null) {
            tryUpdateAccount(SchedulingManager.appContext);
        }
        return account;
    }

    private static class SingletonHolder {

        static MiDriveAccountManager get() {
            return Holder.instance;
        }

        private static class Holder {

            private static final MiDriveAccountManager instance = new MiDriveAccountManager();

        }
    }

    public void init(Context context) {
        account = AccountUtils.getAccount(context);
    }
}
