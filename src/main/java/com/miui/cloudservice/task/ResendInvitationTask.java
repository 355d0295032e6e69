/*
 * Resends an existing invitation in the background and returns the resulting InvitationInfo inside
 * a Result. doInBackground passes the invite id, token and SelectionMode to
 * CommonShareApi.resendInvitation. Any of the six caught checked exception types is logged under
 * TAG and returned in the Result instead of propagating.
 */
package com.miui.cloudservice.task;

import android.os.AsyncTask;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.InvitationInfo;
import com.miui.cloudservice.sharing.model.Result;

import app.mode.SelectionMode;

import sdk.cloud.base.crypto.EncryptionException;

import miui.cloud.common.XLogger;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class ResendInvitationTask extends AsyncTask<Void, Void, Result<InvitationInfo>> {
    private String inviteId;
    private String token;
    /**
     * A SelectionMode despite the name, forwarded unchanged.
     */
    private SelectionMode sender;

    public ResendInvitationTask(String inviteId, String token, SelectionMode sender) {
        this.inviteId = inviteId;
        this.token = token;
        this.sender = sender;
    }

    @Override
    protected Result<InvitationInfo> doInBackground(Void... obj) {
        try {
            // Returns InvitationInfo, the same type the invitation query task returns.
            return new Result<>(CommonShareApi.resendInvitation(inviteId, token, sender));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            return new Result<>(e);
        }
    }

    private static final String TAG = "ResendInvitationTask";
}
