/*
 * Fetches the share choice configuration for a resource through CommonShareApi.getShareChoiceInfo
 * on a worker thread. It wraps the ChoiceConfig in a Result. The call needs the app id, creator
 * id, sharer id, resource id and selection mode from the constructor. Any of the six caught
 * network, HTTP or crypto exceptions is logged and returned in the Result rather than thrown.
 */
package com.miui.cloudservice.task;

import android.os.AsyncTask;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.ChoiceConfig;
import com.miui.cloudservice.sharing.model.Result;

import app.mode.SelectionMode;
import app.resource.ResourceId;

import sdk.cloud.base.crypto.EncryptionException;

import miui.cloud.common.XLogger;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class QuerySharingInfoTask extends AsyncTask<Void, Void, Result<ChoiceConfig>> {
    private String appId;
    private ResourceId resourceId;
    private String creatorId;
    private String sharerId;
    /**
     * Passed through to the API only; no logic here depends on it.
     */
    private SelectionMode selectionMode;

    public QuerySharingInfoTask(String appId, ResourceId resourceId, String creatorId, String sharerId, SelectionMode selectionMode) {
        this.appId = appId;
        this.creatorId = creatorId;
        this.sharerId = sharerId;
        this.resourceId = resourceId;
        this.selectionMode = selectionMode;
    }

    @Override
    protected Result<ChoiceConfig> doInBackground(Void... params) {
        try {
            // The API takes creatorId and sharerId before resourceId, unlike the constructor,
            // which takes resourceId second, so a reorder in either signature must be matched
            // here.
            return new Result<>(CommonShareApi.getShareChoiceInfo(appId, creatorId, sharerId, resourceId, this.selectionMode));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            // Failures become a Result holding the exception for the main-thread side.
            return new Result<>(e);
        }
    }

    private static final String TAG = "QuerySharingInfoTask";
}
