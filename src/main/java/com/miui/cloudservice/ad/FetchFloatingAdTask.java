/*
 * Fetches the entry for one ad position from the server on a background thread and mirrors it into
 * local storage through AdLoader. doInBackground calls fetchAndStore, which passes the raw
 * response from fetchOperationList to handleResponse. Network, server-code and JSON failures are
 * thrown up to doInBackground, which only logs them and leaves stored data untouched. An empty
 * result list removes the stored entry for the position, and otherwise the first result is saved.
 * Tasks submitted to the shared single-thread executor run one at a time.
 */
package com.miui.cloudservice.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.ArrayMap;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.common.XLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchFloatingAdTask extends AsyncTask<Void, Void, Void> {
    private static final String operationListUrl = miui.cloud.CloudRequestUtils.URL_BRIVATOR_STATUS_BASE + "/mic/status/v2/user/advoperation/pull/operationlist";
    public static final Executor executor = Executors.newSingleThreadExecutor();
    private Context context;
    private final String positionId;

    public FetchFloatingAdTask(Context context, String positionId) {
        // Keeping the application context means the task does not hold on to the caller's own
        // component context while it runs.
        this.context = context.getApplicationContext();
        this.positionId = positionId;
    }

    private String fetchOperationList() throws BadPaddingException, sdk.cloud.base.crypto.EncryptionException, IllegalBlockSizeException, com.miui.cloudservice.network.error.ServerMessageException {
        // Up to three attempts, and only an IOException leads to a retry, after a one-second
        // pause. With three failures the worker thread blocks about three seconds plus request
        // time before ServerMessageException is thrown. Crypto and server exceptions from the
        // request propagate at once without a retry.
        for (int i = 0; i < 3; i++) {
            try {
                Map<String, String> params = new ArrayMap<>();
                params.put("positionId", this.positionId);
                params.put("clientType", "MobileClient");
                // Sends the default locale in its underscore form, for example "en_US".
                params.put("language", Locale.getDefault().toString());
                String response = sdk.cloud.base.net.http.HttpClient.request(operationListUrl, params);
                XLogger.error("FetchFloatingAdTask", response);
                return response;
            } catch (IOException e) {
                XLogger.loge("FetchFloatingAdTask", e);
                SystemClock.sleep(1000L);
            }
        }
        throw new com.miui.cloudservice.network.error.ServerMessageException("request floating ad retry exceed");
    }

    @Override // android.os.AsyncTask
    protected Void doInBackground(Void... params) {
        try {
            fetchAndStore();
            return null;
        } catch (sdk.cloud.base.crypto.EncryptionException | BadPaddingException | JSONException | IllegalBlockSizeException | com.miui.cloudservice.network.error.ServerMessageException | com.miui.cloudservice.network.error.HttpResponseException e) {
            XLogger.loge("FetchFloatingAdTask", e);
            return null;
        }
    }

    private void fetchAndStore() throws sdk.cloud.base.crypto.EncryptionException, BadPaddingException, IllegalBlockSizeException, JSONException, com.miui.cloudservice.network.error.ServerMessageException, com.miui.cloudservice.network.error.HttpResponseException {
        handleResponse(this.context, fetchOperationList());
    }

    private void handleResponse(Context context, String response) throws JSONException, com.miui.cloudservice.network.error.HttpResponseException {
        JSONObject json = new JSONObject(response);
        int code = json.getInt("code");
        // A code of 0 means success, and any other value is thrown with that code so that nothing
        // is saved or removed.
        if (code != 0) {
            throw new com.miui.cloudservice.network.error.HttpResponseException(code);
        }
        // A missing "data" object or result list throws JSONException, which doInBackground logs.
        JSONArray results = json.getJSONObject("data").getJSONArray("advOperationResultList");
        if (results.length() == 0) {
            AdLoader.remove(context, this.positionId);
        } else {
            // Only the first result is used, and any later entries are ignored.
            AdInfo adInfo = AdInfo.fromJsonObject(results.getJSONObject(0));
            AdLoader.save(context, this.positionId, adInfo);
        }
    }
}
