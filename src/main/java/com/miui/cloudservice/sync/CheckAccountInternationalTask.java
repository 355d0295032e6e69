package com.miui.cloudservice.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.micloudsdk.utils.CloudUtils;

import miui.accounts.ExtraAccountManager;

// This task checks whether the xiaomi account is international and stores
// the result on the account as user data with key "key_account_international".
// The result stays 2 if the check has not run.
public class CheckAccountInternationalTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private int mResult;

    public CheckAccountInternationalTask(Context context) {
        mContext = context;
        // Sentinel kept when doInBackground never runs, such as when the task is cancelled first;
        // onPostExecute then stores "2".
        mResult = 2;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mResult = CloudUtils.isInternationalAccount(true);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread after the check; the account is looked up only now, so a removed
        // account means nothing gets written.
        Account account = ExtraAccountManager.getXiaomiAccount(mContext);
        if (null != account) {
            // Stored as a decimal string because AccountManager user data holds only strings;
            // readers must parse it back.
            AccountManager.get(mContext).setUserData(
                    account,
                    "key_account_international",
                    String.valueOf(mResult));
        }
    }
}
