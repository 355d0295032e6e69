/*
 * Runs the market authorisation request on a shared pool, sending the app's package name and the
 * drive's app id as query parameters. A reply with code 0 becomes a MiDriveAuthInfo from its data
 * object. Any other outcome becomes null, and onPostExecute turns that into onFailure on the main
 * thread.
 */
package com.miui.cloudservice.cloudcontrol;

import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.sharing.MiDriveAuthInfo;
import com.miui.cloudservice.util.TaskExecutors;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import miui.cloud.common.XLogger;

import org.json.JSONObject;

import sdk.cloud.base.net.http.HttpClient;

/**
 * Asks the cloud server for the market authorisation of the cloud drive download (nonce and app
 * signature) for this app; subclasses hear success or failure on the main thread.
 */
public abstract class CloudControlTask extends AsyncTask<Void, Void, MiDriveAuthInfo> {
    /**
     * Callers pass this executor to executeOnExecutor so the request runs on the app's primary
     * pool.
     */
    public static final Executor executor = TaskExecutors.primaryPool;
    private static final String AUTH_URL = "https://api.cloud.example/mic/status/v2/user/midrive/market/auth";
    private final String packageName;

    protected CloudControlTask(Context context) {
        // Only the package name is kept, so the task does not hold on to the context.
        this.packageName = context.getPackageName();
    }

    @Override
    protected MiDriveAuthInfo doInBackground(Void... params) {
        try {
            Map<String, String> query = new HashMap<>();
            query.put("senderPackageName", packageName);
            query.put("appId", "com.miui.newmidrive");
            JSONObject response = new JSONObject(HttpClient.get(AUTH_URL, query));
            // A nonzero code is logged with the whole reply. A missing code or data throws, which
            // the catch below also turns into null.
            if (response.getInt("code") != 0) {
                XLogger.loge("CloudControlTask", "market auth refused: " + response);
                return null;
            }
            return new MiDriveAuthInfo(response.getJSONObject("data"));
        } catch (Exception e) {
            XLogger.loge("CloudControlTask", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(MiDriveAuthInfo info) {
        // Null stands for every failure, so subclasses cannot tell a refusal from a network or
        // parse error.
        if (info != null) {
            onSuccess(info);
        } else {
            onFailure();
        }
    }

    public abstract void onSuccess(MiDriveAuthInfo data);

    public abstract void onFailure();
}
