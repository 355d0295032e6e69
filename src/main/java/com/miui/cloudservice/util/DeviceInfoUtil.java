package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.xiaomi.accountsdk.utils.CloudCoder;

import java.util.Map;

/**
 * The device facts that go with the settings a device reports to the cloud.
 */
public class DeviceInfoUtil {
    public static void appendDeviceInfo(Context context, Account account, Map<String, Object> settings) {
        settings.put("_deviceId", CloudCoder.hashDeviceInfo(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        settings.put("_model", Build.MODEL);
    }
}
