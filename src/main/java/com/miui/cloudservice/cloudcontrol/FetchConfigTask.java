/*
 * Background task that refreshes the cloud config only when the stored one is expired. It tries
 * the config endpoint up to three times, checks that the response "code" is 0, and saves the
 * "data" object through ConfigManager. The result is true when nothing was needed or the save
 * succeeded, and false on any handled error.
 */
package com.miui.cloudservice.cloudcontrol;

import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.network.error.ServerMessageException;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import sdk.cloud.net.http.HttpRequester;
import cloud.sdk.account.request.PermissionException;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchConfigTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * A single thread runs overlapping fetches one after another, so the second one finds a fresh
     * config and returns early.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    protected final Context appContext;

    public FetchConfigTask(Context context) {
        // Keeps only the application context, so the task holds no reference to an activity or
        // service.
        appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!ConfigManager.getInstance().isConfigExpired(appContext)) {
            XLogger.loge("cloud config is not expired , request canceled");
            // Counts as success, so the job is not rescheduled.
            return true;
        }
        try {
            JSONObject jsonObject = extractData(fetchConfigJson());
            ConfigManager.getInstance().saveConfig(appContext, jsonObject);
            return true;
        } catch (ServerMessageException
                | AccessDeniedException
                | PermissionException
                | JSONException
                | HttpResponseException e) {
            XLogger.loge(e);
        } catch (InterruptedException e) {
            XLogger.loge(e);
            // Restore the interrupted status.
            Thread.currentThread().interrupt();
        }
        return false;
    }

    private JSONObject fetchConfigJson()
            throws AccessDeniedException, PermissionException, ServerMessageException,
            InterruptedException, JSONException {
        // Only IOException is retried. Server, permission and JSON errors leave the loop at once
        // through the throws clause.
        for (int retryTime = 0; retryTime < 3; retryTime++) {
            try {
                final String responseString =
                        HttpRequester.request(
                                "https://api.cloudservice.example/micAnonymous/mic/config",
                                null,
                                null,
                                null,
                                true,
                                30000).getResponseString();
                if (null == responseString) {
                    // A null body is treated as malformed JSON and ends up in the same
                    // logged-and-false path.
                    throw new JSONException("responseString is null");
                }
                return new JSONObject(responseString);
            } catch (IOException e) {
                XLogger.loge(e);
                XLogger.loge("request failed, sleep 1s and retry = " + retryTime);
                // Sleeping here can throw InterruptedException when the task is cancelled.
                Thread.sleep(1000);
            }
        }
        // Reached only after three IOExceptions, about 2 s of sleep between them.
        throw new ServerMessageException("retry time exceed error");
    }

    private JSONObject extractData(JSONObject jsonObject)
            throws JSONException, HttpResponseException {
        // getInt and getJSONObject throw JSONException when "code" or "data" is missing. A
        // non-zero code becomes an HttpResponseException that carries it.
        int code = jsonObject.getInt("code");
        if (code != 0) throw new HttpResponseException(code);
        return jsonObject.getJSONObject("data");
    }
}
