/*
 * Loads the details of one invitation in the background and returns an InvitationInfo inside a
 * Result. doInBackground passes the invite id, token and SelectionMode to
 * CommonShareApi.getInvitationInfo. Any of the six caught checked exception types is logged under
 * TAG and carried back in the Result.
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

public class QueryInvitationInfoTask extends AsyncTask<Void, Void, Result<InvitationInfo>> {
    /**
     * Typed SelectionMode despite the name, and passed last to the API call.
     */
    private SelectionMode sender;
    private String inviteId;
    private String token;

    public QueryInvitationInfoTask(String inviteId, String token, SelectionMode sender) {
        this.inviteId = inviteId;
        this.token = token;
        this.sender = sender;
    }

    @Override
    protected Result<InvitationInfo> doInBackground(Void... obj) {
        try {
            // The constructor order matches this call: invite id, token, mode.
            return new Result<>(CommonShareApi.getInvitationInfo(inviteId, token, sender));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            return new Result<>(e);
        }
    }

    private static final String TAG = "QueryInvitationInfoTask";
}
