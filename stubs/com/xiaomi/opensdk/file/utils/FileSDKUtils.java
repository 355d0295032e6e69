// Stand-in for the open SDK's com.xiaomi.opensdk.file.utils.FileSDKUtils: the file service's (KSS) JSON download description as a map.
package com.xiaomi.opensdk.file.utils;

import com.xiaomi.accountsdk.request.SimpleRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSDKUtils {
    public static Map<String, Object> contentKssJsonToMap(JSONObject json) {
        try {
            return SimpleRequest.jsonToMap(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
