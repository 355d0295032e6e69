/*
 * Looks up the cloud backup status of one account on a background thread. It returns
 * STATUS_UNAVAILABLE when the cloud backup component is not installed.
 */
package com.miui.cloudservice.sharing.status;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.util.AccountStatusChecker;

public class AccountStatusTask extends AsyncTask<Void, Void, AccountStatus> {
    private Context appContext;
    private Account account;

    public AccountStatusTask(Context context, Account account) {
        // Keeps the application context so that a pending task does not hold a reference to a
        // shorter-lived caller such as an Activity.
        this.appContext = context.getApplicationContext();
        this.account = account;
    }

    @Override
    protected AccountStatus doInBackground(Void... params) {
        AccountStatus status;
        // getCloudBackupStatus is called only after isCloudBackupInstalled succeeds.
        if (AccountStatusChecker.isCloudBackupInstalled(appContext)) {
            status = AccountStatusChecker.getCloudBackupStatus(appContext, account);
        } else {
            status = AccountStatus.STATUS_UNAVAILABLE;
        }
        return status;
    }
}
