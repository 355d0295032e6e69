/*
 * Updates the permissions of an existing share off the main thread through
 * CommonShareApi.updateShareInfo. It sends the app id, resource id, permission ids, creator id,
 * sharer id and a reason. The API's SparseArray of Choice is wrapped in a Result. Any of the six
 * caught network, HTTP or crypto exceptions is logged and returned inside the Result rather than
 * thrown.
 */
package com.miui.cloudservice.task;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.Choice;
import com.miui.cloudservice.sharing.model.Result;

import app.resource.ResourceId;

import sdk.cloud.base.crypto.EncryptionException;

import miui.cloud.common.XLogger;

import java.io.IOException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class UpdateSharingInfoTask extends AsyncTask<Void, Void, Result<SparseArray<Choice>>> {
    private String appId;
    private ResourceId resourceId;
    /**
     * New permission ids for the share; the caller's list is stored without copying.
     */
    private List<Integer> permissions;
    private String creatorId;
    private String sharerId;
    /**
     * Reason text forwarded with the update; not read here.
     */
    private String reason;

    public UpdateSharingInfoTask(String appId, ResourceId resourceId,
                                 List<Integer> permissions, String creatorId,
                                 String sharerId, String reason) {
        this.appId = appId;
        this.resourceId = resourceId;
        this.permissions = permissions;
        this.creatorId = creatorId;
        this.sharerId = sharerId;
        this.reason = reason;
    }

    @Override
    protected Result<SparseArray<Choice>> doInBackground(Void... params) {
        try {
            // Arguments follow the constructor's order. The result is keyed by int, which suits
            // SparseArray and avoids boxing the keys.
            return new Result<>(CommonShareApi.updateShareInfo(appId, resourceId, permissions, creatorId, sharerId, this.reason));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            // The exception is handed back in the Result so the caller reports failure rather than
            // seeing a crash.
            return new Result<>(e);
        }
    }

    private static final String TAG = "UpdateSharingInfoTask";
}
