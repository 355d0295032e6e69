/*
 * Loads the sharing configuration for an app and resource in the background through
 * CommonShareApi.getFullInviteInfo and returns it as a Result of SharingConfig. The class is
 * abstract, so callers subclass it to receive the result. Failures from the six caught network,
 * HTTP and crypto exceptions are logged and returned inside the Result.
 */
package com.miui.cloudservice.task;

import android.os.AsyncTask;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.Result;
import com.miui.cloudservice.sharing.model.SharingConfig;

import app.resource.ResourceId;

import sdk.cloud.base.crypto.EncryptionException;

import miui.cloud.common.XLogger;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public abstract class QueryAppInviteInitInfoTask extends AsyncTask<Void, Void, Result<SharingConfig>> {
    private String appId;
    /**
     * Forwarded with appId to the API unchanged; this task does not inspect it.
     */
    private ResourceId resourceId;

    public QueryAppInviteInitInfoTask(String appId, ResourceId resourceId) {
        this.appId = appId;
        this.resourceId = resourceId;
    }

    @Override
    protected Result<SharingConfig> doInBackground(Void... params) {
        try {
            return new Result<>(CommonShareApi.getFullInviteInfo(appId, resourceId));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            // The subclass gets this error Result through the usual AsyncTask callback instead of
            // an exception.
            return new Result<>(e);
        }
    }

    private static final String TAG = "QueryAppInviteInitInfoTask";
}
