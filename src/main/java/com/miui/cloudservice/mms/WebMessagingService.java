/*
 * Handles two background jobs that arrive as intents. For a message written on the web, it fetches
 * the full message from the cloud with the account's token, stores it in the SMS provider, asks
 * the messaging app to send it from the right SIM and posts a receipt back. For a phone-list
 * upload, it collects the number and hashed SIM id of each active, sync-enabled SIM and uploads
 * them with device info. The upload is skipped when this list matches the one last saved in the
 * account's user data. As an IntentService it runs these jobs one at a time on a worker thread.
 */
package com.miui.cloudservice.mms;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.miui.cloudservice.util.DeviceInfoUtil;
import com.miui.cloudservice.util.DeviceSettingsUploader;
import com.miui.cloudservice.util.EasyMap;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.CloudManager;
import miui.cloud.CloudSyncUtils;
import miui.cloud.LogTag;
import miui.telephony.CloudTelephonyManager;
import miui.telephony.PhoneNumberUtils;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class WebMessagingService extends IntentService {

    private SharedPreferences preferences;

    public WebMessagingService() {
        super("WebMessagingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("WebMessagingServiceStorage", Context.MODE_PRIVATE);
    }

    /**
     * A null intent and unknown actions are ignored. For a web message, the detail extra must be a
     * JSON object with string fields id and tag; a missing extra or a missing field ends the job
     * after logging.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.miui.cloudservice.mms.SEND_WEB_MESSAGE".equals(action)) {
                String detail = intent.getStringExtra("detail");
                if (detail == null) {
                    LogTag.e("Null detail. Bail out.");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(detail);
                    String mid = json.getString("id");
                    String extMid = json.getString("tag");
                    this.handleWebMessage(mid, extMid);
                } catch (JSONException e) {
                    LogTag.e("Invalid detail json string.");
                    return;
                }
            } else if ("com.miui.cloudservice.mms.UPLOAD_PHONE_LIST".equals(action)) {
                this.uploadPhoneList();
            }
        }
    }

    /**
     * Proceeds only when exactly one account of this type exists. The outer loop repeats the whole
     * token-and-fetch cycle once after a 401 reply, with the old token invalidated so that
     * getAuthToken returns a fresh one; every other failure ends the method. Two 401 replies in a
     * row give two cycles: authFailCount goes from 0 to 1 with a retry, then from 1 to 2 with
     * none.
     */
    private void handleWebMessage(String mid, String extMid) {
        LogTag.d("Got message " + mid);

        boolean needRetry = false;
        int authFailCount = 0;
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        if (accounts.length != 1) {
            LogTag.e("Invalid count of xiaomi accounts.");
            return;
        }
        Account account = accounts[0];
        do {
            needRetry = false;
            String authToken;
            AccountManagerFuture<Bundle> f;
            try {
                LogTag.v("Getting auth token for brivator");
                // No callback is passed, so getResult blocks this worker thread until a token or
                // an error arrives.
                f = accountManager.getAuthToken(account, "brivator", null, true, null, null);
                if (f == null) {
                    LogTag.e("Null future.");
                    return;
                }
                if (f.getResult() == null) {
                    LogTag.e("Null future result.");
                    return;
                }
                authToken = f.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            } catch (OperationCanceledException e) {
                LogTag.ex(e);
                return;
            } catch (AuthenticatorException e) {
                LogTag.ex(e);
                return;
            } catch (IOException e) {
                LogTag.ex(e);
                return;
            }

            if (authToken == null) {
                LogTag.w("No ext token string.");
                return;
            }

            // The secure requests below take the parsed extended token, not the raw string, so a
            // token that does not parse ends the job.
            ExtendedAuthToken eat = ExtendedAuthToken.parse(authToken);
            if (eat == null) {
                LogTag.w("Cannot parse ext token.");
                return;
            }

            try {
                String url = Constants.CLOUD_SITE + String.format("/mic/sms/v3/user/full/%s", mid);
                Map<String, String> params = new HashMap<String, String>();
                params.put("needMixinId", "true");
                // Up to six fetch attempts. After a failed attempt the thread sleeps for the entry
                // at that attempt's index, in milliseconds, then waits for the network: 0 ms after
                // the first failure and 40 ms after the fifth. The IOException from the sixth
                // attempt is rethrown and ends the cycle through the IOException handler below.
                final int[] RETRY_INTERVAL = {0, 5, 10, 20, 40, 80};
                int retryCount = 0;
                String json = null;
                for (; retryCount < RETRY_INTERVAL.length; ++retryCount) {
                    LogTag.d("sendWebMessage: requesting message by " + url);
                    try {
                        json = Request.secureGet(account.name, eat, url, params);
                        break;
                    } catch (IOException e) {
                        LogTag.ex(e);
                        if (retryCount < RETRY_INTERVAL.length - 1) {
                            LogTag.v("Waiting for retry...");
                            try {
                                Thread.sleep(RETRY_INTERVAL[retryCount]);
                                CloudManager.waitUntilNetworkConnected(this);
                            } catch (InterruptedException e2) {
                                continue;
                            }
                        } else {
                            throw e;
                        }
                    }
                }

                // Only a result of ok with an entry under data carries a message; a result of
                // error just logs the code.
                JSONObject result = new JSONObject(json);
                String resultText = result.optString("result");
                int code = result.optInt("code");
                result.optString("description");
                if (resultText.equals("ok")) {
                    if (result.getJSONObject("data").has("entry")) {
                        JSONObject data = result.getJSONObject("data");
                        JSONObject entry = data.getJSONObject("entry");
                        SmsBackup.prepare(getContentResolver());
                        int slotId = 0;
                        // On multi-SIM devices the entry's bindId picks the SIM, and a bindId that
                        // maps to no known SIM or slot drops the message with no insert and no
                        // receipt. Single-SIM devices always use slot 0.
                        boolean multiSim = CloudTelephonyManager.getMultiSimCount() > 1;
                        if (multiSim) {
                            long bindId = SmsBackup.optLong(entry, "bindId");
                            long simId = SmsBackup.getSimIdByBindId(getContentResolver(), bindId);
                            if (simId <= 0) {
                                return;
                            }
                            slotId = CloudTelephonyManager.getSlotIdBySimId(getApplicationContext(), simId);
                            if (slotId < 0) {
                                return;
                            }
                        }
                        // A null conversion leaves the retry loop with no insert and no receipt.
                        // Addresses is removed before the row is inserted with sync_state 4.
                        ContentValues values = SmsSyncer.makeSmsEntryValues(account, entry);
                        if (values == null) {
                            break;
                        }
                        values.remove("addresses");
                        values.put("sync_state", Integer.valueOf(4));
                        getContentResolver().insert(Constants.SMS_URI, values);
                        String number = entry.optString("address");
                        String maskedNumber = PhoneNumberUtils.maskPhoneNumber(number, 1);
                        // The explicit class and package make sure only the messaging app's
                        // service receives the send request. extra_mid is added only when the
                        // reply carries a non-empty receiverMixinId.
                        Intent i = new Intent("com.android.mms.transaction.ACTION_SEND_WEB_MESSAGE");
                        i.setClassName("com.android.mms", "com.android.mms.transaction.SendWebMessageService");
                        i.putExtra("extra_address", entry.optString("address", ""));
                        i.putExtra("extra_slotId", slotId);
                        String mixinId = data.optString("receiverMixinId");
                        if (!TextUtils.isEmpty(mixinId)) {
                            LogTag.d("Got mid for the message from web");
                            i.putExtra("extra_mid", mixinId);
                        }
                        i.setPackage("com.android.mms");
                        startService(i);
                        // The receipt posts the whole entry back with status 0, after the send
                        // request has been handed off. A receipt failure is caught by the same
                        // handlers as a failed fetch.
                        entry.put("status", 0);
                        sendWebReceipt(eat, account, entry);
                    }
                } else if (resultText.equals("error")) {
                    LogTag.w("error code = " + code);
                }
            } catch (CloudServerException e) {
                LogTag.ex(e);
                switch (e.statusCode) {
                    case 401:
                        accountManager.invalidateAuthToken(account.type, authToken);
                        if (authFailCount++ < 1) {
                            needRetry = true;
                        } else {
                            needRetry = false;
                        }
                        break;
                    default:
                        needRetry = false;
                        LogTag.e("Micluod server error " + e.statusCode);
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                LogTag.ex(e);
                return;
            } catch (IllegalBlockSizeException e) {
                LogTag.ex(e);
                return;
            } catch (BadPaddingException e) {
                LogTag.ex(e);
                return;
            } catch (ClientProtocolException e) {
                LogTag.ex(e);
                return;
            } catch (IOException e) {
                LogTag.ex(e);
                needRetry = false;
            } catch (JSONException e) {
                LogTag.ex(e);
                return;
            }
        } while (needRetry && !Thread.currentThread().isInterrupted());
    }

    private void sendWebReceipt(ExtendedAuthToken eat, Account account, JSONObject entry) throws IllegalBlockSizeException, BadPaddingException,
            ClientProtocolException, IOException, CloudServerException, JSONException {
        String url = Constants.CLOUD_SITE + "/mic/sms/v3/user/web/receipt";
        Map<String, String> body = new HashMap<String, String>();
        body.put("content", entry.toString());
        Request.securePost(account.name, eat, url, body);
    }

    /**
     * Queues an upload job on this service; the explicit class and this app's own package keep the
     * intent inside the app.
     */
    public static void requestPhoneListUpload(Context context) {
        Intent upload = new Intent("com.miui.cloudservice.mms.UPLOAD_PHONE_LIST");
        upload.setClass(context, WebMessagingService.class);
        upload.setPackage(context.getPackageName());
        context.startService(upload);
    }

    /**
     * A SIM is reported only when it is inserted and its activate_status is 3. On multi-SIM
     * devices it must also have SMS sync enabled for its slot.
     */
    private void uploadPhoneList() {
        Account account = ExtraAccountManager.getXiaomiAccount(this);

        if (account == null) {
            LogTag.e("no account!");
            return;
        }

        boolean mainSyncEnabled = ContentResolver.getMasterSyncAutomatically() && ContentResolver.getSyncAutomatically(account, "sms");

        int simCount = CloudTelephonyManager.getMultiSimCount();
        List<Map<String, Object>> phoneList = new ArrayList<Map<String, Object>>(simCount);
        LogTag.v("simCount=" + simCount + " mainSyncEnabled=" + mainSyncEnabled);

        for (int i = 0; i < simCount; ++i) {
            Bundle simInfo = ActivateStatusReceiver.getActivateInfo(i);
            if (simInfo.getBoolean("sim_inserted") && simInfo.getInt("activate_status") == 3) {
                if (simCount > 1 && !CloudSyncUtils.getSyncEnabledWithActivation(this, account, "sms",
                        i)) {
                    LogTag.v("sim " + i + " not enabled sync");
                    continue;
                }
                String simId = simInfo.getString("activate_hashed_sim_id");
                String phoneNumber = simInfo.getString("activate_phone");
                // A null id or number is stored as an empty string, so every entry has both keys
                // in a stable form for the comparison with the saved list.
                EasyMap map = new EasyMap();
                phoneList.add(map.easyPut("simId", simId == null ? "" : simId)
                        .easyPut("phone", phoneNumber == null ? "" : phoneNumber));
                LogTag.v("report phone " + maskPhoneNumber(phoneNumber) + " on sim " + i);
            } else {
                LogTag.v("sim " + i + " is absent/unactivated");
            }
        }

        // List and Map equality compare by content, so the generic maps Gson returns can match the
        // fresh list. Order counts: the same SIMs found in a different slot order count as a
        // change and trigger an upload.
        List<Map<String, Object>> lastUploadedPhoneList = getLastUploadedPhoneList(account);

        if (phoneList.equals(lastUploadedPhoneList)) {
            Log.i("WebMessagingService", "uploadPhoneList: info unchanged, bail.");
            return;
        }

        HashMap<String, Object> settings = new HashMap<String, Object>();
        settings.put("_phoneInfo", phoneList);
        DeviceInfoUtil.appendDeviceInfo(this, account, settings);
        // The list is saved only after a successful upload, so a failed upload is tried again on
        // the next request even when nothing changed.
        boolean r = DeviceSettingsUploader.upload(this, account, settings);
        Log.i("WebMessagingService", "uploadPhoneList: uploadPhoneList result=" + r);
        if (r) {
            saveLastUploadedPhoneList(account, phoneList);
        }
    }

    /**
     * Reads the JSON saved under lastUploadedPhoneInfo in the account's user data. When nothing is
     * saved the result is null, which never equals the fresh list, so an upload follows.
     */
    private List<Map<String, Object>> getLastUploadedPhoneList(Account account) {
        AccountManager accountManager = AccountManager.get(this);
        String v = accountManager.getUserData(account, "lastUploadedPhoneInfo");
        Log.i("WebMessagingService", "getLastUploadedPhoneList: list " + v + " for account " + account + ". ");
        Gson gson = new Gson();
        return gson.fromJson(v, List.class);
    }

    /**
     * The list is stored per account, so a different account starts with no saved list and uploads
     * on its first request.
     */
    private void saveLastUploadedPhoneList(Account account, List<Map<String, Object>> list) {
        Gson gson = new Gson();
        String v = gson.toJson(list);
        Log.i("WebMessagingService", "saveLastUploadedPhoneList: save " + v + " for account " + account + ". ");
        AccountManager accountManager = AccountManager.get(this);
        accountManager.setUserData(account, "lastUploadedPhoneInfo", v);
    }

    private static String maskPhoneNumber(String address) {
        return PhoneNumberUtils.maskPhoneNumber(address, 1);
    }
}
