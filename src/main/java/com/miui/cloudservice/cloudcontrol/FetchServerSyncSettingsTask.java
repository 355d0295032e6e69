/*
 * Background task that fetches the server's per-authority sync states for an account. It requests
 * the service list (up to three attempts), checks the response code, turns each entry into an
 * AuthorityState and passes the list to SyncSettingPolicyHelper for ordering. Any handled failure
 * gives null.
 */
package com.miui.cloudservice.cloudcontrol;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.network.error.ServerMessageException;

import sdk.cloud.base.crypto.EncryptionException;
import sdk.cloud.base.net.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.common.XLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchServerSyncSettingsTask extends AsyncTask<Void, Void, List<AuthorityState>> {
    private static final String tag = "FetchServerSyncSettingConfigTask";

    private static final String SERVICE_LIST_URL =
            miui.cloud.CloudRequestUtils.URL_BRIVATOR_STATUS_BASE + "/mic/status/v2/user/boot/sync/service/list";

    private Context context;
    private Account account;

    public FetchServerSyncSettingsTask(Context context, Account account) {
        // Application context only, so the task does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.account = account;
    }

    @Override
    protected List<AuthorityState> doInBackground(Void... params) {
        try {
            // Runs in order: request, parse, then order against the account. An exception at any
            // step skips the rest.
            return SyncSettingPolicyHelper.getOrderedConfigFromServerPolicy(
                    context, account, parseServiceList(requestServerPolicy()));
        } catch (EncryptionException
                | BadPaddingException
                | IllegalBlockSizeException
                | JSONException
                | ServerMessageException
                | HttpResponseException e) {
            XLogger.logd(tag, e);
        }
        // Null is the only failure signal; callers must tell it apart from a list, which may be
        // empty.
        return null;
    }

    private String requestServerPolicy() throws EncryptionException,
            BadPaddingException, IllegalBlockSizeException, ServerMessageException {
        // IOExceptions are retried up to three times, 1 s apart. SystemClock.sleep ignores
        // interrupts, so cancelling the task does not cut the wait short.
        for (int i = 0; i < 3; i++) {
            try {
                return HttpClient.get(SERVICE_LIST_URL, null);
            } catch (IOException e) {
                XLogger.logd(tag, e);
                XLogger.info(tag, "request server policy failed, sleep 1s and retry=" + i);
                SystemClock.sleep(1000);
            }
        }
        // Reached only after all three attempts threw IOException.
        throw new ServerMessageException("request time exceeded");
    }

    private List<AuthorityState> parseServiceList(String configString)
            throws JSONException, HttpResponseException {
        // Expected shape: {"code":0,"data":{"serviceList":[{"authority":"a","value":true}]}},
        // which gives one AuthorityState("a", true).
        JSONObject resultJSONObject = new JSONObject(configString);
        int code = resultJSONObject.getInt("code");
        if (code != 0) {
            throw new HttpResponseException(code);
        }
        JSONObject dataJSONObject = resultJSONObject.getJSONObject("data");
        JSONArray syncServiceList = dataJSONObject.getJSONArray("serviceList");
        int syncLength = syncServiceList.length();
        // Keeps server order and any duplicate entries; an empty array gives an empty list. A
        // missing field throws JSONException.
        List<AuthorityState> serverControlSyncConfig = new ArrayList<>();
        for (int i = 0; i < syncLength; i++) {
            JSONObject o = syncServiceList.getJSONObject(i);
            String name = o.getString("authority");
            boolean state = o.getBoolean("value");
            serverControlSyncConfig.add(new AuthorityState(name, state));
        }
        return serverControlSyncConfig;
    }
}
