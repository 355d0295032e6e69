/*
 * Cancels one sharing invitation on a worker thread by passing the stored app id and invitation id
 * to CommonShareApi.cancelInvitation. The Boolean it returns is wrapped in a Result. Any of the
 * six caught network, HTTP or crypto exceptions is logged and handed back inside the Result
 * instead of being thrown.
 */
package com.miui.cloudservice.task;

import android.os.AsyncTask;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.Result;

import sdk.cloud.base.crypto.EncryptionException;

import miui.cloud.common.XLogger;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class CancelInvitationTask extends AsyncTask<Void, Void, Result<Boolean>> {
    private String appId;
    private String invitationId;

    public CancelInvitationTask(String appId, String invitationId) {
        this.appId = appId;
        this.invitationId = invitationId;
    }

    @Override
    protected Result<Boolean> doInBackground(Void... params) {
        try {
            return new Result<>(CommonShareApi.cancelInvitation(appId, invitationId));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            // Returning the exception turns a failure into data that reaches the main-thread side,
            // rather than an exception escaping doInBackground.
            return new Result<>(e);
        }
    }

    private static final String TAG = "CancelInvitationTask";
}
