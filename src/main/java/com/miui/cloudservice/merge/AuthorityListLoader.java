/*
 * Loads, on a background thread, the authorities that SyncableAuthorityHelper.fetchMergeStatus
 * reports for the account. Any network, crypto or parse failure is logged and gives an empty list,
 * so an empty result may mean either none or an error. getResult returns null until onPostExecute
 * runs, so callers check isDone first.
 */
package com.miui.cloudservice.merge;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.network.error.HttpResponseException;

import sdk.cloud.base.crypto.EncryptionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.common.XLogger;

import org.json.JSONException;

public class AuthorityListLoader extends AsyncTask<Void, Void, List<String>> {
    private Context context;
    private Account account;
    private boolean done;
    private List<String> authorities;

    public AuthorityListLoader(Context context, Account account) {
        this.context = context.getApplicationContext();
        this.account = account;
    }

    private List<String> queryAuthorities() {
        List<String> authorities;

        try {
            authorities = SyncableAuthorityHelper.fetchMergeStatus(context, account);
        } catch (IllegalBlockSizeException | BadPaddingException | EncryptionException
                | IOException | JSONException | HttpResponseException e) {
            XLogger.loge(e);
            // Falls back to an empty list, so onPostExecute never stores null for a failed query.
            authorities = new ArrayList<>();
        }

        return authorities;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        return queryAuthorities();
    }

    public boolean isDone() {
        return done;
    }

    @Override
    protected void onPostExecute(List<String> result) {
        super.onPostExecute(result);
        done = true;
        // Written on the main thread after the background work, at the same moment as the done
        // flag.
        authorities = result;
    }

    public List<String> getResult() {
        return authorities;
    }
}
