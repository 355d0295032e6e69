/*
 * Requests a public invitation through CommonShareApi.inviteByQrCode on a worker thread, using the
 * app id, resource id, permission ids and channel filler set at construction. The PublicInvitation
 * it returns is wrapped in a Result. Unlike the contact and search variants, it takes no invitee.
 * The same six checked exceptions are logged and returned inside the Result.
 */
package com.miui.cloudservice.task;

import android.os.AsyncTask;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.PublicInvitation;
import com.miui.cloudservice.sharing.model.Result;

import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;

import sdk.cloud.base.crypto.EncryptionException;

import miui.cloud.common.XLogger;

import java.io.IOException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class InviteByQrCodeTask extends AsyncTask<Void, Void, Result<PublicInvitation>> {
    private final String appId;
    private final ResourceId resourceId;
    /**
     * The caller's list is kept as is, not copied, and forwarded unchanged.
     */
    private final List<Integer> permissions;
    private final ChannelParamsFiller channelParamsFiller;

    public InviteByQrCodeTask(String appId,
                              ResourceId resourceId,
                              List<Integer> permissions,
                              ChannelParamsFiller channelParamsFiller) {
        this.appId = appId;
        this.resourceId = resourceId;
        this.permissions = permissions;
        this.channelParamsFiller = channelParamsFiller;
    }

    @Override
    protected Result<PublicInvitation> doInBackground(Void... params) {
        try {
            // Each execution makes one request, and AsyncTask allows execute only once per
            // instance, so a new invitation needs a new task.
            return new Result<>(CommonShareApi.inviteByQrCode(appId, resourceId, permissions, channelParamsFiller));
        } catch (EncryptionException|BadPaddingException|IllegalBlockSizeException|IOException|CloudException|HttpResponseException e) {
            XLogger.loge(TAG, e);
            // The logged exception becomes the Result's content, so the caller sees the failure on
            // the main thread instead of a crash.
            return new Result<>(e);
        }
    }

    private static final String TAG = "InviteByQrCodeTask";
}
