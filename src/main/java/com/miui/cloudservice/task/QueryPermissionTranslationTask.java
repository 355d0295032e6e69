/*
 * Fetches names for permission ids on a worker thread through
 * CommonShareApi.getPermissionTranslations. The SparseArray of strings it returns is wrapped in a
 * Result. The class is abstract, so a subclass receives the Result through AsyncTask's normal
 * callback. The six caught network, HTTP and crypto exceptions are logged and returned in the
 * Result.
 */
package com.miui.cloudservice.task;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.Result;

import sdk.cloud.base.crypto.EncryptionException;

import miui.cloud.common.XLogger;

import java.io.IOException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Query permission names for a list of permission ids.
 */
public abstract class QueryPermissionTranslationTask extends AsyncTask<Void, Void, Result<SparseArray<String>>> {
    /**
     * The id of the app whose permissions are being named.
     */
    private String appId;
    /**
     * Ids whose names are wanted; the list is kept by reference and passed on unchanged.
     */
    private List<Integer> permissions;

    public QueryPermissionTranslationTask(String appId, List<Integer> permissions) {
        this.appId = appId;
        this.permissions = permissions;
    }

    @Override
    protected Result<SparseArray<String>> doInBackground(Void... params) {
        try {
            // A SparseArray keyed by int id avoids boxing the integer keys that a Map would need.
            return new Result<>(CommonShareApi.getPermissionTranslations(appId, permissions));
        } catch (IOException|CloudException|HttpResponseException|BadPaddingException|EncryptionException|IllegalBlockSizeException e) {
            XLogger.loge(TAG, e);
            // The exception is returned in the Result, so the subclass handles failure and success
            // in one place.
            return new Result<>(e);
        }
    }

    private static final String TAG = "QueryPermissionTranslationTask";
}
