package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.xiaomi.micloudsdk.request.utils.Request;

import java.util.HashMap;
import java.util.Map;

import miui.net.CloudManager;

import org.json.JSONObject;

/**
 * Reports a device's settings (such as its phone list) to the cloud as the signed-in account; true
 * when the server took them.
 */
public class DeviceSettingsUploader {
    public static final String URL = CloudManager.URL_MMS_BASE + "/mic/sms/v3/user/device/settings";

    public static boolean upload(Context context, Account account, Map<String, Object> settings) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("settings", new JSONObject(settings).toString());
        try {
            return new JSONObject(Request.securePost(URL, params)).optInt("code", -1) == 0;
        } catch (Exception e) {
            Log.e("DeviceSettingsUploader", "upload failed", e);
            return false;
        }
    }
}
