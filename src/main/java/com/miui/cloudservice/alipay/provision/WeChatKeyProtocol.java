/*
 * Uploads the soter data for a fid as an external key of type "weixin" in one POST and returns
 * true only when the server's reply has code 0.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeChatKeyProtocol {
    public static boolean uploadWeChatKey(Context context, String fid, String soterData) throws InterruptedException, IOException, CloudRequester.EncodingException, CloudRequester.ResponseException, CloudRequester.BadResponseException, CloudRequester.RetryException {
        Map<String, String> params = new HashMap();
        Map<String, List<String>> headers = new HashMap();
        CloudRequester requestClient = new CloudRequester(ApiClientHolder.getClient());
        params.put("fid", fid);
        params.put("clientData", soterData);
        params.put("keyType", "weixin");
        // A reply without a "code" field reads as -1 and so returns false; request and transport
        // failures surface as the declared exceptions.
        int code = requestClient.request(context, "https://", "find.api.service.example", "/mic/find/v4/anonymous/device/externalkey_upload", "POST", params, headers).optInt("code", -1);
        StringBuilder outcome = new StringBuilder();
        outcome.append("code: ").append(code);
        Log.d("WeChatKeyProtocol", outcome.toString());
        return code == 0;
    }
}
