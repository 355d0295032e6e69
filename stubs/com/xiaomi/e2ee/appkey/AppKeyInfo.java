// Stand-in for the maker's end-to-end encryption SDK class com.xiaomi.e2ee.appkey.AppKeyInfo: the app
// key the key chain service hands to an app (its namespace, version and key bytes).
package com.xiaomi.e2ee.appkey;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyInfo {
    public final String appId;
    public final String nameSpace;
    public final long version;
    public final byte[] appKey;

    public AppKeyInfo(String appId, String nameSpace, long version, byte[] appKey) {
        this.appId = appId;
        this.nameSpace = nameSpace;
        this.version = version;
        this.appKey = appKey;
    }

    public static AppKeyInfo fromJson(JSONObject json) throws JSONException {
        return new AppKeyInfo(json.getString("appId"), json.getString("nameSpace"), json.getLong("version"),
                Base64.decode(json.getString("appKey"), Base64.NO_WRAP));
    }
}
