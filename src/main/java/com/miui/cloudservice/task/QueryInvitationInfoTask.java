/*
 * Runs the lookup on a worker thread by calling CommonShareApi.getInvitationInfo with the stored
 * app id, invitation id and selection mode. The InvitationInfo it returns is wrapped in a Result.
 * Any of the six caught network, HTTP or crypto exceptions is logged under TAG and returned in the
 * Result instead of propagating.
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

/**
 * Fetches details of one invitation, identified by its app id and invitation id.
 */
public class QueryInvitationInfoTask extends AsyncTask<Void, Void, Result<InvitationInfo>> {
    /**
     * Only forwarded to getInvitationInfo; this task never reads it.
     */
    private SelectionMode selectionMode;
    private String appId;
    private String invitationId;

    public QueryInvitationInfoTask(String appId, String invitationId, SelectionMode selectionMode) {
        this.appId = appId;
        this.invitationId = invitationId;
        this.selectionMode = selectionMode;
    }

    @Override
    protected Result<InvitationInfo> doInBackground(Void... params) {
        try {
            // The constructor takes selectionMode last, and the call keeps the same order: app id,
            // invitation id, mode.
            return new Result<>(CommonShareApi.getInvitationInfo(appId, invitationId, selectionMode));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            // The failure travels as data in the Result so the caller can show an error instead of
            // crashing.
            return new Result<>(e);
        }
    }

    private static final String TAG = "QueryInvitationInfoTask";
}
