package com.miui.cloudservice.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityThread;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cloudservice.data.PhoneInfoHolder;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.net.CloudManager;
import miui.telephony.CloudTelephonyManager;
import miui.telephony.exception.IllegalDeviceException;

import org.json.JSONException;
import org.json.JSONObject;

/** Switching find device on and off at the find-device server. */
public class FindDeviceUtils {
    private static final String URL_FIND_DEVICE_STATUS = CloudManager.URL_FIND_DEVICE_BASE
            + "/mic/find/v2/user/%1$s/device/%2$s/status";

    /**
     * Whether find device's SIM alert was shown for the account: it is shown when find device is
     * switched on, which leaves the server's find-device token in the account's user data.
     */
    public static boolean hasShownSimAlert(Account account) {
        return !TextUtils.isEmpty(AccountManager.get(ActivityThread.currentApplication())
                .getUserData(account, "extra_find_my_device_token"));
    }

    /** "no_telephony", "sim_inserted" when a slot holds a SIM, else "no_sim". */
    public static String getSimStatus(boolean hasTelephonyFeature) {
        if (!hasTelephonyFeature) {
            return "no_telephony";
        }
        for (int i = 0; i < CloudTelephonyManager.getMultiSimCount(); i++) {
            Bundle info = ActivateStatusReceiver.getActivateInfo(i);
            if (info != null && info.getBoolean("sim_inserted")) {
                return "sim_inserted";
            }
        }
        return "no_sim";
    }

    /**
     * Asks the server to switch find device of this device on or off, with the activated SIMs'
     * numbers (null: none sent); returns the find-device token the server gives (empty when off).
     */
    public static String requestFindDeviceToken(Context context, String userId,
            List<PhoneInfoHolder.SimPhoneInfo> phoneInfos, String simStatus, boolean enable)
            throws IOException, CloudServerException, IllegalBlockSizeException, BadPaddingException,
            IllegalDeviceException, InvalidResponseException {
        String url = String.format(URL_FIND_DEVICE_STATUS, userId, CloudManager.getDeviceId(context));
        Map<String, String> params = new HashMap<>();
        params.put("enable", String.valueOf(enable));
        params.put("simStatus", simStatus);
        if (phoneInfos != null) {
            params.put("phoneInfo", PhoneInfoHolder.createFromList(phoneInfos).toJson());
        }
        String response = Request.securePost(url, params);
        try {
            JSONObject json = new JSONObject(response);
            if (!"ok".equals(json.optString("result"))) {
                throw new InvalidResponseException(json.optString("description"));
            }
            return json.getJSONObject("data").optString("findDeviceToken");
        } catch (JSONException e) {
            throw new InvalidResponseException("bad find device answer", e);
        }
    }

    /** The lower-case hex MD5 digest of the text (UTF-8). */
    public static String encodeMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
