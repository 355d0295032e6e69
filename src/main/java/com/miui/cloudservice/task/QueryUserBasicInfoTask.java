/*
 * Fetches one user's profile in the background by passing the app id and user id to
 * CommonShareApi.getUserProfile. The UserInfo it returns is wrapped in a Result. Any of the six
 * caught network, HTTP or crypto exceptions is logged under TAG and returned in the Result instead
 * of propagating.
 */
package com.miui.cloudservice.task;

import android.os.AsyncTask;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.Result;
import com.miui.cloudservice.sharing.model.UserInfo;

import sdk.cloud.base.crypto.EncryptionException;

import miui.cloud.common.XLogger;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class QueryUserBasicInfoTask extends AsyncTask<Void, Void, Result<UserInfo>> {
    private String appId;
    private String userId;

    public QueryUserBasicInfoTask(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    @Override
    protected Result<UserInfo> doInBackground(Void... params) {
        try {
            // Exceptions outside the six listed below are not caught and will escape
            // doInBackground.
            return new Result<>(CommonShareApi.getUserProfile(appId, userId));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            // An error Result replaces the exception, so the caller gets one object in both
            // outcomes.
            return new Result<>(e);
        }
    }

    private static final String TAG = "QueryUserBasicInfoTask";
}
