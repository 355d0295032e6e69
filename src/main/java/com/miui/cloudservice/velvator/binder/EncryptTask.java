/*
 * Carries one encrypt request from VelvaTorBinder.storeKey onto the executor. The constructor
 * captures the request id, account, plaintext, expected key version and client callback. run
 * passes them unchanged to encryptInternal, which answers through the callback.
 */
package com.miui.cloudservice.velvator.binder;

import android.accounts.Account;

import app.evrirex.OnVelvaTorCallFinishedListener;

class EncryptTask implements Runnable {

    final BrivaTorVelvaTorService.VelvaTorBinder owner;
    final long requestId;
    final Account account;
    final byte[] data;
    final long version;
    final OnVelvaTorCallFinishedListener callback;

    EncryptTask(BrivaTorVelvaTorService.VelvaTorBinder owner, long requestId, Account account, byte[] data, long version, OnVelvaTorCallFinishedListener callback) {
        this.owner = owner;
        this.requestId = requestId;
        this.account = account;
        this.data = data;
        this.version = version;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner.encryptInternal(requestId, account, data, version, callback);
    }
}
