/*
 * Checks on a background thread whether the account has local data that has not synced yet. The
 * application context is held, not the caller's. Results are meaningful once isFinished is true;
 * isSuccess is true only when the count is above zero.
 */
package com.miui.cloudservice.merge;

import android.content.Context;
import android.os.AsyncTask;

import miui.cloud.sync.SyncInfoHelper;
import miui.cloud.sync.SyncInfoUnavailableException;

import miui.cloud.common.XLogger;

public class AuthorityCheck extends AsyncTask<Void, Void, Boolean> {
    private boolean done;
    private boolean result;
    private String accountName;
    private Context context;

    public AuthorityCheck(Context context, String accountName) {
        this.context = context.getApplicationContext();
        this.accountName = accountName;
    }

    private boolean hasData() throws SyncInfoUnavailableException {
        // A count of zero means nothing is pending and gives false.
        return SyncInfoHelper.getUnsyncedDataCount(context, accountName) > 0;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            return hasData();
        } catch (SyncInfoUnavailableException e) {
            // When sync info is unavailable, the error is logged and the result is false, the same
            // as having no data.
            XLogger.loge(e);
            return false;
        }
    }

    public boolean isSuccess() {
        return result;
    }

    public boolean isFinished() {
        return done;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        done = true;
        this.result = result;
    }

    public String getAccountName() {
        return accountName;
    }
}
