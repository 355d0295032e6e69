package com.miui.cloudservice.push;

import android.content.Context;
import android.text.TextUtils;

import com.miui.cloudservice.util.CloudHelper;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.util.HashMap;
import java.util.Map;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

/**
 * Registers the saved push token of the given push type with the cloud as the signed-in account,
 * so that the cloud pushes to this device through that channel. Without an account or a token
 * there is nothing to register.
 */
class PushRegisterTask extends Thread {
    static final String URL_REGISTER = CloudHelper.baseUrl + "/mic/push/v1/user/token";

    private final int pushType;

    PushRegisterTask(int pushType) {
        super("PushRegisterTask");
        this.pushType = pushType;
    }

    @Override
    public void run() {
        Context context = Request.getContext();
        String token = PushSettings.getToken(context);
        if (TextUtils.isEmpty(token) || ExtraAccountManager.getXiaomiAccount(context) == null) {
            XLogger.logi("no token or account, push register skipped");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pushType", String.valueOf(pushType));
        params.put("token", token);
        try {
            Request.securePost(URL_REGISTER, params);
            XLogger.logi("push token registered, type " + pushType);
        } catch (Exception e) {
            XLogger.loge("push register failed", e);
        }
    }
}
