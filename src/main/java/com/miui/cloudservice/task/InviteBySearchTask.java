/*
 * Invites a single user found by a keyword, off the main thread. It passes the app id, keyword,
 * resource id, permission ids and channel filler to CommonShareApi.inviteBySearchResult. The
 * single InviteResult returned is wrapped in a Result, whereas the contact-list variant returns an
 * array. Caught network, HTTP and crypto exceptions are logged and returned in the Result rather
 * than thrown.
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
     * Forwarded as given; this task does no trimming or empty check, so any such rule must come
     * from the caller or the API.
     */
    private final String keyword;
    private final List<Integer> permissions;
    private final String appId;
    private final ResourceId resourceId;
    private final ChannelParamsFiller channelParamsFiller;

    public InviteBySearchTask(String appId, String keyword,
                              ResourceId resourceId, List<Integer> permissions,
                              ChannelParamsFiller channelParamsFiller) {
        this.appId = appId;
        this.keyword = keyword;
        this.resourceId = resourceId;
        this.permissions = permissions;
        this.channelParamsFiller = channelParamsFiller;
    }

    @Override
    protected Result<InviteResult> doInBackground(Void... params) {
        try {
            // The constructor takes appId first and keyword second, and this call keeps that order
            // before the resource and permissions.
            return new Result<>(CommonShareApi.inviteBySearchResult(appId, keyword, resourceId, permissions, channelParamsFiller));
        } catch (EncryptionException|BadPaddingException|IllegalBlockSizeException|IOException|CloudException|HttpResponseException e) {
            XLogger.loge(TAG, e);
            // Failures come back as a Result holding the exception, so the caller checks one
            // object for either outcome.
            return new Result<>(e);
        }
    }

    private static final String TAG = "InviteBySearchTask";
}
