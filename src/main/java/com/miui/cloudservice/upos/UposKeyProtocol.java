/*
 * Sends a device key to a cloud endpoint as a POST with fid, clientData and a fixed keyType of
 * "unionpay". It uses a new CloudRequester built on the shared API client and reports whether the
 * server answered with code 0.
 */
package com.miui.cloudservice.upos;

import android.content.Context;
import android.util.Log;

import com.miui.cloudservice.alipay.provision.ApiClientHolder;
import com.miui.cloudservice.alipay.provision.CloudRequester;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class UposKeyProtocol {
    public static boolean uploadKey(Context context, String fid, String clientData) throws InterruptedException, IOException,
            CloudRequester.ResponseException, CloudRequester.EncodingException, CloudRequester.BadResponseException,
            CloudRequester.RetryException {
        HashMap<String, String> parameters = new HashMap<>();
        HashMap<String, List<String>> headers = new HashMap<>();
        CloudRequester cloudRequester = new CloudRequester(ApiClientHolder.getClient());
        parameters.put("fid", fid);
        parameters.put("clientData", clientData);
        parameters.put("keyType", "unionpay");
        Log.d("uposKeyProtocol", "network request by UposKeyProtocol");
        // A response with no "code" field yields -1, so it counts as a failure. Likewise any
        // nonzero code, such as 1, makes the method return false.
        int retCode = cloudRequester.request(context, "https://", "device-service.example", "/mic/find/v4/anonymous/device/externalkey_upload", "POST", parameters, headers).optInt("code", -1);
        Log.d("uposKeyProtocol", "UposKeyProtocol return code : " + retCode);
        if (retCode == 0) {
            return true;
        }
        return false;
    }
}
