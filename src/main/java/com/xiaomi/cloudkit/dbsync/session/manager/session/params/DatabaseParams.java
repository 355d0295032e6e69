/*
 * Read-only view of a database session's account and its auto-sync and background-job flags.
 */
package com.xiaomi.cloudkit.dbsync.session.manager.session.params;

import android.accounts.Account;

public interface DatabaseParams {
    Account getAccount();

    boolean isBgJob();

    boolean isAutoSync();
}
