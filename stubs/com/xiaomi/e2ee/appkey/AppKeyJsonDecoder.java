// Stand-in for the maker's end-to-end encryption SDK class com.xiaomi.e2ee.appkey.AppKeyJsonDecoder:
// reads the key chain service's answer.
package com.xiaomi.e2ee.appkey;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyJsonDecoder {
    private static final AppKeyJsonDecoder INSTANCE = new AppKeyJsonDecoder();

    public static AppKeyJsonDecoder getInstance() {
        return INSTANCE;
    }

    public JSONObject decode(String json) throws JSONException {
        return new JSONObject(json);
    }
}
