/*
 * Fetches the server's per-authority sync defaults for an account on a background thread. It
 * requests the status URL up to three times, parses the JSON reply into AuthorityState items, and
 * hands them with the account to SyncSettingPolicyHelper, whose ordered list becomes the task
 * result. Any listed failure is logged, and the result is then null.
 */
package com.miui.cloudservice.cloudcontrol;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.miui.cloudservice.request.exception.ResponseCodeErrorException;
import com.miui.cloudservice.request.exception.RetryTimeExceedException;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.CloudRequestUtils;
import miui.cloud.common.XLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchServerSyncSettingConfigTask extends AsyncTask<Void, Void, List<AuthorityState>> {
    private static final String SYNC_AUTHORITY_STATUS_REQUEST_URL =
            CloudRequestUtils.URL_BRIVATOR_STATUS_BASE
                    + "/mic/status/v2/user/boot/sync/service/list";
    private Context mAppCtx;
    private Account mAccount;

    public FetchServerSyncSettingConfigTask(Context context, Account account) {
        // Only the application context is kept, so the task does not hold the caller's component.
        mAppCtx = context.getApplicationContext();
        mAccount = account;
    }

    /**
     * A null result means the request or the parsing failed; unchecked exceptions are not caught
     * here.
     */
    @Override
    protected List<AuthorityState> doInBackground(Void... params) {
        try {
            String policy = requestServerPolicy();
            List<AuthorityState> syncItems = verifyAndParseServerPolicy(
                    policy);
            return SyncSettingPolicyHelper.getOrderedConfigFromServerPolicy(mAppCtx, mAccount, syncItems);
        } catch (CloudServerException
                | BadPaddingException
                | IllegalBlockSizeException
                | JSONException
                | RetryTimeExceedException
                | ResponseCodeErrorException e) {
            XLogger.logd("FetchServerSyncSettingConfigTask", e);
        }
        return null;
    }

    private String requestServerPolicy() throws CloudServerException, BadPaddingException, IllegalBlockSizeException,
            RetryTimeExceedException {

        // Only IOException is retried. After each failed attempt, the last one included, it sleeps
        // one second, so three failures take about 3 s before RetryTimeExceedException.
        for (int i = 0; i < 3; i++) {
            try {
                return Request.secureGet(SYNC_AUTHORITY_STATUS_REQUEST_URL, null);
            } catch (IOException e) {
                XLogger.logd("FetchServerSyncSettingConfigTask", e);
            }
            XLogger.loge("FetchServerSyncSettingConfigTask",
                    "request server policy failed, sleep 1s and retry=" + i);
            SystemClock.sleep(1000L);
        }
        throw new RetryTimeExceedException("request time exceeded");
    }

    private List<AuthorityState> verifyAndParseServerPolicy(String serverResponse)
            throws JSONException, ResponseCodeErrorException {
        // Expects {"code":0,"data":{"serviceList":[{"authority":...,"value":true},...]}}. A
        // missing key or a wrong type throws JSONException, and the list keeps the server's order.
        JSONObject jsonObject = new JSONObject(serverResponse);
        int statusCode = jsonObject.getInt("code");
        // A non-zero code is raised as ResponseCodeErrorException carrying that code.
        if (statusCode != 0) {
            throw new ResponseCodeErrorException(statusCode);
        }
        JSONObject data = jsonObject.getJSONObject("data");
        JSONArray serviceList = data.getJSONArray("serviceList");

        final int len = serviceList.length();
        List<AuthorityState> syncItems = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            JSONObject serviceJson = serviceList.getJSONObject(i);
            String authority = serviceJson.getString("authority");
            boolean enabled = serviceJson.getBoolean("value");
            syncItems.add(new AuthorityState(authority, enabled));
        }

        return syncItems;
    }
}
