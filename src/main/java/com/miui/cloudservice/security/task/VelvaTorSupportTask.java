/*
 * AsyncTask that refreshes the cached support flag off the main thread, which satisfies
 * refreshSupported's background-thread check. A KeyBagException is logged and the stored flag is
 * left as it was.
 */
package com.miui.cloudservice.security.task;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.security.VelvaTorSupport;

import sdk.cloud.security.error.KeyBagException;

import miui.cloud.common.XLogger;

public class VelvaTorSupportTask extends AsyncTask<Void, Void, Void> {
    private Context context;

    private Account account;

    public VelvaTorSupportTask(Context context, Account account) {
        // Application context only, so a finished task does not keep a screen alive.
        this.context = context.getApplicationContext();
        this.account = account;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            VelvaTorSupport.refreshSupported(context, account);
        } catch (KeyBagException e) {
            XLogger.loge("call isSupported failed. ", e);
        }
        return null;
    }
}
