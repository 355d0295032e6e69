/*
 * Fetches the choice configuration of an existing share in the background and returns a
 * ChoiceConfig inside a Result. doInBackground passes the stored fields to
 * CommonShareApi.getShareChoiceInfo. Any of the six caught checked exception types is logged under
 * TAG and wrapped in the Result.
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
    private String userId;
    private ResourceId sender;
    private String shareId;
    private String token;
    /**
     * A SelectionMode despite the name, forwarded as the last API argument.
     */
    private SelectionMode callback;

    public QuerySharingInfoTask(String userId, ResourceId sender, String shareId, String token, SelectionMode callback) {
        this.userId = userId;
        this.shareId = shareId;
        this.token = token;
        this.sender = sender;
        this.callback = callback;
    }

    @Override
    protected Result<ChoiceConfig> doInBackground(Void... obj) {
        try {
            // The call order (userId, shareId, token, sender, callback) differs from the
            // constructor's (userId, sender, shareId, token, callback), so reordering parameters
            // needs care.
            return new Result<>(CommonShareApi.getShareChoiceInfo(userId, shareId, token, sender, this.callback));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            return new Result<>(e);
        }
    }

    private static final String TAG = "QuerySharingInfoTask";
}
