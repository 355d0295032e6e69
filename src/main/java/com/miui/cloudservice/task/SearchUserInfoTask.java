/*
 * Looks up users by keyword on a worker thread through CommonShareApi.searchUser. The lookup is
 * scoped by app id and resource id and narrowed by an InviteeType filter. The SearchResult is
 * wrapped in a Result. Any of the six caught network, HTTP or crypto exceptions is logged under
 * TAG and returned in the Result rather than thrown.
 */
package com.miui.cloudservice.task;

import android.os.AsyncTask;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.InviteeType;
import com.miui.cloudservice.sharing.model.Result;
import com.miui.cloudservice.sharing.model.SearchResult;

import app.resource.ResourceId;

import sdk.cloud.base.crypto.EncryptionException;

import miui.cloud.common.XLogger;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class SearchUserInfoTask extends AsyncTask<Void, Void, Result<SearchResult>> {
    private String appId;
    private String keyword;
    private ResourceId resourceId;
    /**
     * Kind of invitee the search is limited to; passed to the API unchanged.
     */
    private InviteeType filter;

    public SearchUserInfoTask(String appId, String keyword, ResourceId resourceId, InviteeType filter) {
        this.appId = appId;
        this.keyword = keyword;
        this.resourceId = resourceId;
        this.filter = filter;
    }

    @Override
    protected Result<SearchResult> doInBackground(Void... params) {
        try {
            // Arguments follow the constructor's order exactly: app id, keyword, resource id,
            // filter.
            return new Result<>(CommonShareApi.searchUser(appId, keyword, resourceId, filter));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            // A failed search produces a Result holding the exception, so the caller can report it
            // instead of crashing.
            return new Result<>(e);
        }
    }

    private static final String TAG = "SearchUserInfoTask";
}
