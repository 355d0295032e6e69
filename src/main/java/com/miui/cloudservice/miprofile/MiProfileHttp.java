/*
 * Wraps the MiProfile HTTP endpoints: switching and reading profile settings, sending, checking,
 * requesting, accepting and deleting profiles, marking messages read, renaming, starting
 * recommendation, and fetching photo storage info. Every public call first requires a Xiaomi
 * account, builds a form map, then runs the same loop of up to three signed GET or POST attempts,
 * sleeping MiProfileConstants.RETRY_INTERVALS[i] before each one. Each reply goes through three
 * private parsers: getResponseCode for the "code" field, isResponseRetriable for the "retriable"
 * flag, and getResponseValue for keys inside the nested "data" object. Because of the sleeps and
 * network calls, every public method blocks its calling thread.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cloudservice.contacts.SyncRawContact;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.accounts.ExtraAccountManager;
import miui.provider.MiProfileResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper with only static methods; the methods share nothing except the constants they
 * read and the private response parsers.
 */
public class MiProfileHttp {
    public static final String TAG = "MiProfileHttp";

    /**
     * Returns true only when the server answers with code 0, and false when there is no account,
     * when the CloudCard checks fail, or after the attempts run out.
     */
    public static boolean switchMiProfileSettings(Context context, String type, boolean switchOn) {
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "switchMiProfileSettings(): xiaomi account is null");
            return false;
        }

        // Only turning CloudCard on needs a local raw profile and bound login numbers first;
        // turning it off, or any other type, goes straight to the request.
        if ("CloudCard".equals(type) && switchOn) {
            MiBindedNumbers miLoginPhones = new MiBindedNumbers(MiProfileHelper
                    .getUserPhoneList(context));
            SyncRawContact rawProfile = MiProfileSyncHelper.queryRawProfile(context);
            if (rawProfile == null) {
                XLogger.error(TAG, "switchMiProfileSettings(): type="+type+", no miprofile");
                return false;
            }
            if (!MiProfileSyncHelper.ensureBindedNumbers(context, rawProfile.getRawContactId(),
                    miLoginPhones)) {
                XLogger.error(TAG, "switchMiProfileSettings(): type="+type+", no binded numbers");
                return false;
            }
        }

        String url = MiProfileConstants.URL_SETTING;
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("type", type);
        // The flag is sent as the text "true" or "false".
        datas.put("value", Boolean.valueOf(switchOn).toString());
        XLogger.debug(TAG, "switchMiProfileSettings(): type="+type+", switchOn="+switchOn);
        // Attempt i sleeps RETRY_INTERVALS[i], so the array needs at least three entries; with i
        // running 0, 1, 2 there are at most three requests.
        for (int i = 0; i < 3; i++) {
            // Reset to true on each attempt so that an exception thrown before the reply is
            // parsed, such as a network failure or an interrupted sleep, still allows another try.
            boolean retriable = true;
            try {
                Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                String response = Request.securePost(url, datas);
                // Read before the code check so a non-zero code flagged as not retriable ends the
                // loop after this attempt. Example: code 32100 with "retriable": false gives one
                // request and then false.
                retriable = isResponseRetriable(response);
                int code = getResponseCode(response);
                if (code == 0) {
                    XLogger.debug(TAG, "switchMiProfileSettings(): success, type="+type
                            +", switchOn="+switchOn);
                    return true;
                }
                XLogger.warn(TAG, "switchMiProfileSettings(): " + getErrorCodeLogString(code));
            } catch (Exception e) {
                XLogger.error(TAG, "switchMiProfileSettings(): exception", e);
            }
            // A reply that cannot be parsed, or that lacks "retriable", counts as not retriable,
            // so the loop stops here.
            if (!retriable) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns the server's "value" setting, but false also covers a missing account and failed
     * attempts, so callers cannot tell "off" from "unknown".
     */
    public static boolean statusMiProfileSettings(Context context, String type) {
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "statusMiProfileSettings(): xiaomi account is null");
            return false;
        }
        String url = MiProfileConstants.URL_SETTING;
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("type", type);
        XLogger.debug(TAG, "statusMiProfileSettings()");
        for (int i = 0; i < 3; i++) {
            boolean retriable = true;
            try {
                Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                String response = Request.secureGet(url, datas);
                retriable = isResponseRetriable(response);
                int code = getResponseCode(response);
                if (code == 0) {
                    // getResponseValue gives "" when "data" or "value" is missing, and
                    // Boolean.valueOf("") is false, so only a literal "true" (any case) reads as
                    // on.
                    boolean statusOn = Boolean.valueOf(getResponseValue(response, "value"));
                    XLogger.debug(TAG, "statusMiProfileSettings(): success, type="+type+", statusOn="
                            +statusOn);
                    return statusOn;
                }
                XLogger.warn(TAG, "statusMiProfileSettings(): " + getErrorCodeLogString(code));
            } catch (Exception e) {
                XLogger.error(TAG, "statusMiProfileSettings(): exception", e);
            }
            if (!retriable) {
                break;
            }
        }
        return false;
    }

    /**
     * Sends the profile to the phone number in the bundle's "phoneNumber" extra, after normalizing
     * it with MiProfileResult.normalizeNumber.
     */
    public static boolean sendMiProfile(Context context, Bundle bundle) {
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "sendMiProfile(): xiaomi account is null");
            return false;
        }
        String number = MiProfileResult.normalizeNumber(bundle
                .getString("phoneNumber"));

        // An empty number after normalization ends the call with false before any request is sent.
        if (TextUtils.isEmpty(number)) {
            XLogger.debug(TAG, "sendMiProfile(): number is empty");
            return false;
        }
        String url = MiProfileConstants.URL_SEND;
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("phoneNumber", number);
        XLogger.debug(TAG, "sendMiProfile()");
        // The number goes to XLogger.logv, while the debug line above omits it; the other methods
        // use the same split for phone numbers.
        XLogger.logv("sendMiProfile(): normalizedNumber=" + number);
        for (int i = 0; i < 3; i++) {
            boolean retriable = true;
            try {
                Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                String response = Request.securePost(url, datas);
                retriable = isResponseRetriable(response);
                int code = getResponseCode(response);
                if (code == 0) {
                    XLogger.debug(TAG, "sendMiProfile(): success");
                    XLogger.logv("sendMiProfile(): success, number=" + number);
                    return true;
                }
                XLogger.warn(TAG, "sendMiProfile(): " + getErrorCodeLogString(code));
            } catch (Exception e) {
                XLogger.error(TAG, "sendMiProfile(): exception", e);
            }
            if (!retriable) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns nothing, so callers get no sign of success; each message id gets its own set of up
     * to three attempts, run one id after another.
     */
    public static void readMiProfileMessage(Context context, ArrayList<String> sourceIds) {
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "readMiProfileMessage(): xiaomi account is null");
            return;
        }
        for (String sourceId : sourceIds) {
            // Empty or null ids are skipped with a warning, and the rest of the list is still
            // processed.
            if (TextUtils.isEmpty(sourceId)) {
                XLogger.warn(TAG, "readMiProfileMessage(): no source id");
                continue;
            }
            String url = MiProfileConstants.URL_READ;
            Map<String, String> datas = new HashMap<String, String>();
            datas.put("id", sourceId);
            XLogger.debug(TAG, "readMiProfileMessage(): sourceId=" + sourceId);
            for (int i = 0; i < 3; i++) {
                boolean retriable = true;
                try {
                    Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                    String response = Request.securePost(url, datas);
                    retriable = isResponseRetriable(response);
                    int code = getResponseCode(response);
                    if (code == 0) {
                        XLogger.debug(TAG, "readMiProfileMessage(): success, sourceId=" + sourceId);
                        // This break leaves only the retry loop, so processing moves on to the
                        // next source id.
                        break;
                    }
                    XLogger.warn(TAG, "readMiProfileMessage(): " + getErrorCodeLogString(code));
                } catch (Exception e) {
                    XLogger.error(TAG, "readMiProfileMessage(): exception", e);
                }
                if (!retriable) {
                    break;
                }
            }
        }
    }

    /**
     * Sends the bundle's "id" and "nickName" strings as they are, without checks; the outcome is
     * only logged.
     */
    public static void updateMiProfileNickName(Context context, Bundle bundle) {
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "updateMiProfileNickName(): xiaomi account is null");
            return;
        }
        String url = MiProfileConstants.URL_NICKNAME;
        Map<String, String> datas = new HashMap<String, String>();

        String sourceId = bundle.getString("id");
        String nickName = bundle.getString("nickName");
        datas.put("id", sourceId);
        datas.put("nickName", nickName);
        XLogger.debug(TAG, "updateMiProfileNickName(): sourceId :" + sourceId);
        for (int i = 0; i < 3; i++) {
            boolean retriable = true;
            try {
                Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                String response = Request.securePost(url, datas);
                retriable = isResponseRetriable(response);
                int code = getResponseCode(response);
                if (code == 0) {
                    XLogger.debug(TAG, "updateMiProfileNickName(): success");
                    break;
                }
                XLogger.warn(TAG, "updateMiProfileNickName(): " + getErrorCodeLogString(code));
            } catch (Exception e) {
                XLogger.error(TAG, "updateMiProfileNickName(): exception", e);
            }
            if (!retriable) {
                break;
            }
        }
    }

    /**
     * Tries the numbers in order and returns the first normalized number the server reports as
     * having a card ("hasCard"), or "" if none does, if there is no account, or if every attempt
     * fails.
     */
    public static String checkMiProfile(Context context, List<String> numbers) {
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "checkMiProfile(): xiaomi account is null");
            return "";
        }
        for (String srcNumber : numbers) {
            String normalizedNumber = MiProfileResult.normalizeNumber(srcNumber);
            String url = MiProfileConstants.URL_CHECK;
            Map<String, String> datas = new HashMap<String, String>();
            datas.put("phoneNumber", normalizedNumber);
            XLogger.debug(TAG, "checkMiProfile()");
            XLogger.logv("checkMiProfile(): number=" + normalizedNumber);
            for (int i = 0; i < 3; i++) {
                boolean retriable = true;
                try {
                    Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                    String response = Request.secureGet(url, datas);
                    retriable = isResponseRetriable(response);
                    int code = getResponseCode(response);
                    // A code-0 reply with hasCard not "true" does not end the retry loop, so
                    // whether this number is asked again depends on the reply's retriable flag.
                    if (code == 0) {
                        boolean hasMiProfile = Boolean.valueOf(getResponseValue(response, "hasCard"));
                        XLogger.debug(TAG, "checkMiProfile(): success, hasMiProfile=" + hasMiProfile);
                        XLogger.logv("checkMiProfile(): success, number=" + normalizedNumber
                                + ", hasMiProfile=" + hasMiProfile);
                        if (hasMiProfile) {
                            return normalizedNumber;
                        }
                    } else {
                        XLogger.warn(TAG, "checkMiProfile(): " + getErrorCodeLogString(code));
                    }
                } catch (Exception e) {
                    XLogger.error(TAG, "checkMiProfile(): exception", e);
                }
                if (!retriable) {
                    break;
                }
            }
        }
        return "";
    }

    /**
     * Returns 0 on success and -2 when there is no account. Otherwise it returns the code from the
     * last reply that was parsed, or -1 if no reply was.
     */
    public static int requestMiProfile(Context context, String number) {
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "requestMiProfile(): xiaomi account is null");
            return -2;
        }
        String url = MiProfileConstants.URL_REQUEST;
        Map<String, String> datas = new HashMap<String, String>();
        String normalizedNumber = MiProfileResult.normalizeNumber(number);
        datas.put("phoneNumber", normalizedNumber);
        XLogger.debug(TAG, "requestMiProfile()");
        XLogger.logv("requestMiProfile(): normalizedNumber=" + normalizedNumber);
        // Stays -1 when every attempt throws before getResponseCode runs. Example: attempt 1
        // returns 32100 with retriable true, and attempts 2 and 3 throw in securePost; the method
        // returns 32100.
        int code = -1;
        for (int i = 0; i < 3; i++) {
            boolean retriable = true;
            try {
                Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                String response = Request.securePost(url, datas);
                retriable = isResponseRetriable(response);
                code = getResponseCode(response);
                if (code == 0) {
                    XLogger.debug(TAG, "requestMiProfile(): success");
                    // This success log prints the raw number passed in, while the earlier logs
                    // print the normalized one.
                    XLogger.logv("requestMiProfile(): success, number=" + number);
                    return code;
                }
                XLogger.warn(TAG, "requestMiProfile(): " + getErrorCodeLogString(code));
            } catch (Exception e) {
                XLogger.error(TAG, "requestMiProfile(): exception", e);
            }
            if (!retriable) {
                break;
            }
        }
        return code;
    }

    /**
     * Uses the same return codes as requestMiProfile: 0, -2, the last parsed code, or -1.
     */
    public static int acceptMiProfile(Context context, String id, String type) {
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "acceptMiProfile(): xiaomi account is null");
            return -2;
        }
        String url = MiProfileConstants.URL_ACCEPT;
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("id", id);
        // The "type" field is sent only when type is exactly "Request"; any other value, null
        // included, leaves it out of the form.
        if (TextUtils.equals("Request", type)) {
            datas.put("type", "Request");
        }
        XLogger.debug(TAG, "acceptMiProfile(): id=" + id + ", type=" + type);
        int code = -1;
        for (int i = 0; i < 3; i++) {
            boolean retriable = true;
            try {
                Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                String response = Request.securePost(url, datas);
                retriable = isResponseRetriable(response);
                code = getResponseCode(response);
                if (code == 0) {
                    XLogger.debug(TAG, "acceptMiProfile(): success, id=" + id + ", type=" + type);
                    return code;
                }
                XLogger.warn(TAG, "acceptMiProfile(): " + getErrorCodeLogString(code));
            } catch (Exception e) {
                XLogger.error(TAG, "acceptMiProfile(): exception", e);
            }
            if (!retriable) {
                break;
            }
        }
        return code;
    }

    /**
     * Returns true only on a code-0 reply; every failure, including a missing account, gives
     * false.
     */
    public static boolean deleteMiProfile(Context context, String id) {
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "deleteMiProfile(): xiaomi account is null");
            return false;
        }
        String url = MiProfileConstants.URL_DELETE;
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("id", id);
        XLogger.debug(TAG, "deleteMiProfile(): id=" + id);
        for (int i = 0; i < 3; i++) {
            boolean retriable = true;
            try {
                Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                String response = Request.securePost(url, datas);
                retriable = isResponseRetriable(response);
                int code = getResponseCode(response);
                if (code == 0) {
                    XLogger.debug(TAG, "deleteMiProfile(): success, id=" + id);
                    return true;
                }
                XLogger.warn(TAG, "deleteMiProfile(): " + getErrorCodeLogString(code));
            } catch (Exception e) {
                XLogger.error(TAG, "deleteMiProfile(): exception", e);
            }
            if (!retriable) {
                break;
            }
        }
        return false;
    }

    /**
     * Asks the server to start recommendation unless it is already recommended or running.
     */
    public static boolean initRecommend(Context context) {
        // Can send up to six requests: isRecommendInited runs its own three-attempt loop before
        // this method's three POST attempts.
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "initRecommend(): xiaomi account is null");
            return false;
        }
        // If the check already sees recommendation started, the method returns true without
        // posting. If the check fails, it returns false and the POST below still goes out.
        if (isRecommendInited()) {
            XLogger.warn(TAG, "initRecommend(): init recommended or running");
            return true;
        }
        String url = MiProfileConstants.URL_RECOMMEND;
        for (int i = 0; i < 3; i++) {
            boolean retriable = true;
            try {
                Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                // The POST carries no form fields; null is passed to Request.securePost as the
                // data map.
                String response = Request.securePost(url, null);
                retriable = isResponseRetriable(response);
                int code = getResponseCode(response);
                if (code == 0) {
                    String status = getResponseValue(response, "status");
                    XLogger.debug(TAG, "initRecommend(): status:" + status);
                    // Only "running" or "recommended" count as success. Any other status on a
                    // code-0 reply falls through to the retriable check, so another POST may
                    // follow.
                    if (TextUtils.equals(status, "running")
                            || TextUtils.equals(status, "recommended")) {
                        return true;
                    }
                } else {
                    XLogger.warn(TAG, "initRecommend(): " + getErrorCodeLogString(code));
                }
            } catch (Exception e) {
                XLogger.error(TAG, "initRecommend(): exception", e);
            }
            if (!retriable) {
                break;
            }
        }
        return false;
    }

    /**
     * Skips the account check, unlike the other public methods; after all attempts fail it returns
     * false.
     */
    public static boolean isRecommendInited() {
        String url = MiProfileConstants.URL_RECOMMEND;
        for (int i = 0; i < 3; i++) {
            boolean retriable = true;
            try {
                Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                String response = Request.secureGet(url, null);
                retriable = isResponseRetriable(response);
                int code = getResponseCode(response);
                if (code == 0) {
                    String status = getResponseValue(response, "status");
                    XLogger.debug(TAG, "isRecommendInited(): status:" + status);
                    // Any status other than "notRecommended" or "error" counts as started,
                    // including "" from a code-0 reply whose data has no status.
                    if (!TextUtils.equals(status, "notRecommended")
                            && !TextUtils.equals(status, "error")) {
                        return true;
                    }
                    return false;
                }
                XLogger.warn(TAG, "isRecommendInited(): " + getErrorCodeLogString(code));
            } catch (Exception e) {
                XLogger.error(TAG, "isRecommendInited(): exception", e);
            }
            if (!retriable) {
                break;
            }
        }
        return false;
    }

    /**
     * Sends every number in one POST as a JSON array in the "batchContent" field, unlike
     * requestMiProfile, which sends a single normalized number.
     */
    public static boolean requestMiProfiles(Context context, ArrayList<String> numbers) {
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "requestMiProfiles(): xiaomi account is null");
            return false;
        }
        String url = MiProfileConstants.URL_BATCH_REQUEST;
        // The numbers go into the JSON as given; they are not passed through normalizeNumber.
        String batchContent = getBatchRequestJson(numbers);
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("batchContent", batchContent);
        XLogger.logv("requestMiProfiles(): batchContent=" + batchContent);
        for (int i = 0; i < 3; i++) {
            boolean retriable = true;
            try {
                Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                String response = Request.securePost(url, datas);
                retriable = isResponseRetriable(response);
                int code = getResponseCode(response);
                if (code == 0) {
                    XLogger.debug(TAG, "requestMiProfiles(): success");
                    return true;
                }
                XLogger.warn(TAG, "requestMiProfiles(): " + getErrorCodeLogString(code));
            } catch (Exception e) {
                XLogger.error(TAG, "requestMiProfiles(): exception", e);
            }
            if (!retriable) {
                break;
            }
        }
        return false;
    }

    /**
     * Builds one object per number with an empty nickName. Example: numbers ["a", "b"] give
     * [{"nickName":"","phoneNumber":"a"},{"nickName":"","phoneNumber":"b"}], with key order set by
     * org.json.
     */
    private static String getBatchRequestJson(ArrayList<String> numbers) {
        JSONArray infos = new JSONArray();
        try {
            for (String number : numbers) {
                JSONObject json = new JSONObject();
                json.put("nickName", "");
                json.put("phoneNumber", number);
                infos.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos.toString();
    }

    /**
     * Returns the "kss" object found inside the "storage" JSON string of the reply's data, or null
     * when there is no account or no attempt yields it.
     */
    public static JSONObject requestPhotoJsonObject(Context context, String profileId) {
        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.warn(TAG, "requestPhotoJsonObject(): xiaomi account is null");
            return null;
        }
        String url = MiProfileConstants.URL_PHOTO;
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("id", profileId);
        for (int i = 0; i < 3; i++) {
            boolean retriable = true;
            try {
                Thread.sleep(MiProfileConstants.RETRY_INTERVALS[i]);
                String response = Request.secureGet(url, datas);
                retriable = isResponseRetriable(response);
                int code = getResponseCode(response);
                if (code == 0) {
                    // "storage" is itself a JSON string inside "data". If it is missing,
                    // getResponseValue gives "", new JSONObject("") throws, and the catch below
                    // logs it; retriable has already been read from this reply.
                    JSONObject json = new JSONObject(getResponseValue(response, "storage"));
                    JSONObject kssJson = json.optJSONObject("kss");
                    // A code-0 reply without "kss" does not end the loop; whether another attempt
                    // follows depends on the retriable flag.
                    if (kssJson != null) {
                        return kssJson;
                    }
                } else {
                    XLogger.warn(TAG, "requestPhotoJsonObject(): " + getErrorCodeLogString(code));
                }
            } catch (Exception e) {
                XLogger.error(TAG, "requestPhotoJsonObject(): exception", e);
            }
            if (!retriable) {
                break;
            }
        }
        return null;
    }

    /**
     * Returns -1 only when the reply is not valid JSON, which includes a null reply. Otherwise it
     * returns the "code" field.
     */
    private static int getResponseCode(String response) {
        int code = -1;
        try {
            XLogger.logv("getResponseCode(): response=" + response);
            JSONObject json = new JSONObject(response);
            // optInt gives 0 when "code" is absent or not numeric, so a JSON reply without a code
            // is treated by callers as success.
            code = json.optInt("code");
            if (code != 0) {
                XLogger.warn(TAG, "checkResponse(): error code=" + code);
            }
        } catch (JSONException e) {
            XLogger.error(TAG, "getResponseCode(): exception", e);
        }
        return code;
    }

    /**
     * Reads "data" as a string and parses it a second time as an object, so a nested object or a
     * JSON string of an object both work. Any parse failure gives "".
     */
    private static String getResponseValue(String response, String key) {
        String value = "";
        try {
            JSONObject json = new JSONObject(response);
            // optString gives "" when "data" is missing; the JSONObject constructor then throws,
            // and the catch turns that into an empty value.
            String data = json.optString("data");
            json = new JSONObject(data);
            value = json.optString(key);
        } catch (JSONException e) {
            XLogger.error(TAG, "getResponseValue(): exception", e);
        }
        return value;
    }

    /**
     * A missing "retriable" field or an unparseable reply gives false, which makes the caller stop
     * after the current attempt.
     */
    private static boolean isResponseRetriable(String response) {
        boolean retriable = false;
        try {
            JSONObject json = new JSONObject(response);
            retriable = json.optBoolean("retriable");
        } catch (JSONException e) {
            XLogger.error(TAG, "isResponseRetriable(): exception", e);
        }
        return retriable;
    }

    /**
     * Maps three server codes to specific log messages, and every other code to the generic text.
     * The result is used only for warning logs, never for control flow.
     */
    private static String getErrorCodeLogString(int code) {
        String message = "fail, miprofile unknown error";
        switch (code) {
            case 32100:
                message = "fail, miprofile not opened";
                break;
            case 32101:
                message = "fail, miprofile not set";
                break;
            case 32104:
                message = "fail, miprofile accept self";
                break;
        }
        return message;
    }
}
