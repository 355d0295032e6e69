/*
 * Ends sharing of a resource in the background by calling CommonShareApi.stopShare with the app
 * id, resource id, creator id, sharer id and a reason string. The Boolean outcome is wrapped in a
 * Result. Any of the six caught network, HTTP or crypto exceptions is logged under TAG and
 * returned inside the Result instead of propagating.
 */
package com.miui.cloudservice.task;

import android.os.AsyncTask;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.Result;

import app.resource.ResourceId;

import sdk.cloud.base.crypto.EncryptionException;

import miui.cloud.common.XLogger;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class StopShareTask extends AsyncTask<Void, Void, Result<Boolean>> {
    private String appId;
    private ResourceId resourceId;
    private String creatorId;
    private String sharerId;
    /**
     * Free-text reason sent with the request; this task applies no check to it.
     */
    private String reason;

    public StopShareTask(String appId, ResourceId resourceId,
                         String creatorId, String sharerId, String reason) {
        this.appId = appId;
        this.resourceId = resourceId;
        this.creatorId = creatorId;
        this.sharerId = sharerId;
        this.reason = reason;
    }

    @Override
    protected Result<Boolean> doInBackground(Void... params) {
        try {
            // Argument order matches the constructor's, so the two signatures can be compared side
            // by side.
            return new Result<>(CommonShareApi.stopShare(appId, resourceId, creatorId, sharerId, this.reason));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            // An error Result stands in for the exception, so failure arrives on the main thread
            // as data.
            return new Result<>(e);
        }
    }

    private static final String TAG = "StopShareTask";
}
