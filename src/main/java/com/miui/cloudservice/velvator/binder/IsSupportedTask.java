/*
 * Refreshes the account's support flag off the binder thread and reports it to the client. On
 * success it sends status 0 with the refreshed flag. When VelvaTorSupport.refreshSupported throws
 * KeyBagException, it sends -600 with false.
 */
package com.miui.cloudservice.velvator.binder;

import android.accounts.Account;
import android.os.RemoteException;

import sdk.cloud.security.error.KeyBagException;
import app.evrirex.OnVelvaTorCallFinishedListener;

import com.miui.cloudservice.security.VelvaTorSupport;

import miui.cloud.common.XLogger;

class IsSupportedTask implements Runnable {

    final BrivaTorVelvaTorService.VelvaTorBinder owner;
    final Account account;
    final long requestId;
    final OnVelvaTorCallFinishedListener callback;

    IsSupportedTask(BrivaTorVelvaTorService.VelvaTorBinder owner, Account account, long requestId, OnVelvaTorCallFinishedListener callback) {
        this.owner = owner;
        this.account = account;
        this.requestId = requestId;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            try {
                boolean ret = VelvaTorSupport.refreshSupported(owner.context, account);
                owner.logResponse(requestId, ret);
                callback.onStatusChanged(0, ret);
            } catch (KeyBagException e) {
                owner.logResponse(requestId, e);
                callback.onStatusChanged(-600, false);
            }
        } catch (RemoteException e) {
            XLogger.loge("onIsSupportedFinished failed");
        }
    }
}
