/*
 * Asks the cloud server, on a background thread, whether the user has been active on a phone
 * within the last 30 days. onPostExecute stores the answer on the main thread. Callers poll isDone
 * and read isActive after it turns true. isActive also reads false before completion and after any
 * network, crypto or parse error.
 */
package com.miui.cloudservice.merge;

import android.os.AsyncTask;

import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.util.ChainedHashMap;

import cloudsdk.sync.CloudConfig;

import sdk.cloud.base.crypto.EncryptionException;
import sdk.cloud.base.net.http.HttpClient;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMergeCheck extends AsyncTask<Void, Void, Boolean> {
    private static final String activeUrl =
            CloudConfig.CLOUD_HOST + "/mic/status/v2/user/activeinphone";

    private boolean result;
    private boolean done;

    private boolean checkActive() {
        ChainedHashMap<String, String> params = new ChainedHashMap<>();
        params.addEntry("limitDays", "30");
        try {
            // Any listed failure is logged and counts as inactive, so an error and a genuine "not
            // active" look the same to callers.
            return parseActive(HttpClient.get(activeUrl, params));
        } catch (IllegalBlockSizeException | BadPaddingException | EncryptionException
                | IOException | JSONException | HttpResponseException e) {
            XLogger.loge(e);
        }
        return false;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return checkActive();
    }

    public boolean isDone() {
        return done;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // These fields are written only here, after the background work; a cancelled task never
        // reaches onPostExecute, so isDone stays false.
        done = true;
        this.result = result;
    }

    private boolean parseActive(String response) throws JSONException, HttpResponseException {
        boolean active;
        JSONObject rsp = new JSONObject(response);
        int code = rsp.getInt("code");
        // Only code 0 carries data. Any other code is raised as HttpResponseException, and a
        // missing data object or isActive flag throws JSONException; checkActive catches both.
        if (code == 0) {
            JSONObject data = rsp.getJSONObject("data");
            active = data.getBoolean("isActive");
        } else {
            throw new HttpResponseException(code);
        }

        return active;
    }

    public boolean isActive() {
        return result;
    }
}
