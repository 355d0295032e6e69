/*
 * Changes the permissions of an existing share in the background and returns a SparseArray of
 * Choice keyed by int inside a Result. doInBackground forwards the user id, sender, permission
 * list, share id, token and reason to CommonShareApi.updateShareInfo. The permission list is the
 * caller's own object, held by reference. Any of the six caught checked exception types is logged
 * under TAG and wrapped in the Result instead of the array.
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
    private String userId;
    private ResourceId sender;
    /**
     * Held by reference, so edits made before execution change what is sent.
     */
    private List<Integer> permissions;
    private String shareId;
    private String token;
    private String reason;

    public UpdateSharingInfoTask(String userId, ResourceId sender,
                                 List<Integer> permissions, String shareId,
                                 String token, String reason) {
        this.userId = userId;
        this.sender = sender;
        this.permissions = permissions;
        this.shareId = shareId;
        this.token = token;
        this.reason = reason;
    }

    @Override
    protected Result<SparseArray<Choice>> doInBackground(Void... obj) {
        try {
            // The arguments follow the constructor order exactly, so adding a parameter means
            // updating both places together.
            return new Result<>(CommonShareApi.updateShareInfo(userId, sender, permissions, shareId, token, this.reason));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            return new Result<>(e);
        }
    }

    private static final String TAG = "UpdateSharingInfoTask";
}
