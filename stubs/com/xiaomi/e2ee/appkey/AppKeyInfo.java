// Stand-in for the end-to-end-encryption client's app key, as the key chain service returns it in
// JSON (appId, nameSpace, appKeyVersion, appKeyBase64NoWrap).
package com.xiaomi.e2ee.appkey;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyInfo {
    public final String appId;
    public final String nameSpace;
    public final long appKeyVersion;
    public final String appKeyBase64;

    private AppKeyInfo(String appId, String nameSpace, long appKeyVersion, String appKeyBase64) {
        this.appId = appId;
        this.nameSpace = nameSpace;
        this.appKeyVersion = appKeyVersion;
        this.appKeyBase64 = appKeyBase64;
    }

    public static AppKeyInfo fromJson(JSONObject json) throws JSONException {
        return new AppKeyInfo(json.optString("appId", null), json.getString("nameSpace"),
                json.getLong("appKeyVersion"), json.getString("appKeyBase64NoWrap"));
    }
}
