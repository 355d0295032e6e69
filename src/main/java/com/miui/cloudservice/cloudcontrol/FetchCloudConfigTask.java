/*
 * Fetches the cloud control configuration on a background thread and stores it through
 * CloudConfigManager. doInBackground skips the request while the cached config is fresh. Otherwise
 * requestCloudConfig gets the JSON in up to three attempts, parseCloudConfig checks the code and
 * extracts data, and saveConfig stores the result. The task yields true when the config is fresh
 * or saved, and false on any caught failure.
 */
package com.miui.cloudservice.cloudcontrol;

import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.request.exception.ResponseCodeErrorException;
import com.miui.cloudservice.request.exception.RetryTimeExceedException;
import com.miui.cloudservice.util.CloudHelper;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchCloudConfigTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Runs submitted tasks one at a time, in submission order.
     */
    public static final Executor SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
    protected final Context mAppCxt;

    public FetchCloudConfigTask(Context context) {
        mAppCxt = context.getApplicationContext();
    }

    private JSONObject requestCloudConfig() throws AccessDeniedException,
            AuthenticationFailureException, RetryTimeExceedException, InterruptedException,
            JSONException {
        String responseString;
        String requestUrl = CloudHelper.getRequestUrl(
                "micAnonymous/mic/config");
        // Only IOException is retried, with a 1 s pause after each failure, and the third failure
        // ends in RetryTimeExceedException. A null body becomes a JSONException and leaves the
        // loop at once.
        for (int i = 0; i < 3; i++) {
            try {
                responseString = SimpleRequest.getAsString(requestUrl,
                                null, null, null, true,
                                30000).getBody();
                if (responseString == null) {
                    throw new JSONException("responseString is null");
                }
                return new JSONObject(responseString);
            } catch (IOException e) {
                XLogger.loge(e);
                XLogger.loge("request failed, sleep 1s and retry = " + i);
            }
            Thread.sleep(1000L);
        }
        throw new RetryTimeExceedException("retry time exceed error");
    }

    private JSONObject parseCloudConfig(JSONObject response) throws JSONException, ResponseCodeErrorException {
        // A non-zero code raises ResponseCodeErrorException; missing code or data keys raise
        // JSONException.
        int code = response.getInt("code");
        if (code != 0) {
            throw new ResponseCodeErrorException(code);
        }
        return response.getJSONObject("data");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A fresh config counts as success without any network call.
        if (!CloudConfigManager.getInstance().checkConfigExpired(mAppCxt)) {
            XLogger.loge("cloud config is not expired , request canceled");
            return true;
        }

        try {
            JSONObject response = requestCloudConfig();
            JSONObject data = parseCloudConfig(response);
            CloudConfigManager.getInstance().saveConfig(mAppCxt, data);
            return true;
        } catch (RetryTimeExceedException
                | AccessDeniedException
                | AuthenticationFailureException
                | JSONException
                | ResponseCodeErrorException e) {
            XLogger.loge(e);
        } catch (InterruptedException e) {
            XLogger.loge(e);
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
