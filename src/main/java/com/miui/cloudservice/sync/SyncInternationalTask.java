/*
 * Reads the region's international state on a background thread, then on the main thread stores it
 * as string user data under "key_account_international" on the system account.
 */
package com.miui.cloudservice.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.util.RegionUtils;
import miui.accounts.ExtraAccountManager;

public class SyncInternationalTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private int internationalFlag;

    public SyncInternationalTask(Context context) {
        // The application context is kept so that the task holds no Activity while the background
        // work runs.
        this.context = context.getApplicationContext();
        this.internationalFlag = 2;
    }

    @Override
    protected Void doInBackground(Void... params) {
        this.internationalFlag = RegionUtils.getInternationalState(true);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(this.context);
        // Without an account, the freshly read state is simply discarded.
        if (xiaomiAccount != null) {
            AccountManager.get(this.context).setUserData(xiaomiAccount, "key_account_international", String.valueOf(this.internationalFlag));
        }
    }
}
