/*
 * Invites a user found by a search keyword, in the background, and returns a single InviteResult
 * inside a Result. doInBackground hands the user id, keyword, sender, permissions and filler to
 * CommonShareApi.inviteBySearchResult. If that call fails with any of the six caught checked
 * exception types, the exception is logged under TAG and wrapped in the Result rather than thrown.
 */
package com.miui.cloudservice.task;

import android.os.AsyncTask;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.InviteResult;
import com.miui.cloudservice.sharing.model.Result;

import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;

import sdk.cloud.base.crypto.EncryptionException;

import miui.cloud.common.XLogger;

import java.io.IOException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class InviteBySearchTask extends AsyncTask<Void, Void, Result<InviteResult>> {
    /**
     * The raw search text passed on unchanged; this task does no trimming or empty check.
     */
    private final String keyword;
    private final List<Integer> permissions;
    private final String userId;
    private final ResourceId sender;
    private final ChannelParamsFiller callback;

    public InviteBySearchTask(String userId, String keyword,
                              ResourceId sender, List<Integer> permissions,
                              ChannelParamsFiller callback) {
        this.userId = userId;
        this.keyword = keyword;
        this.sender = sender;
        this.permissions = permissions;
        this.callback = callback;
    }

    @Override
    protected Result<InviteResult> doInBackground(Void... obj) {
        try {
            // The keyword goes second here, matching the constructor's order.
            return new Result<>(CommonShareApi.inviteBySearchResult(userId, keyword, sender, permissions, callback));
        } catch (EncryptionException|BadPaddingException|IllegalBlockSizeException|IOException|CloudException|HttpResponseException e) {
            // Only the listed checked types are caught; a runtime exception still escapes
            // doInBackground.
            XLogger.loge(TAG, e);
            return new Result<>(e);
        }
    }

    private static final String TAG = "InviteBySearchTask";
}
