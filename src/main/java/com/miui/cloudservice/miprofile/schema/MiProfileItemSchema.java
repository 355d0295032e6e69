/*
 * Holds one typed profile entry, a type and a value, and converts it to and from org.json objects.
 * Empty fields are left out when writing, and reading returns null instead of throwing when the
 * value is missing or parsing fails.
 */
package com.miui.cloudservice.miprofile.schema;

import android.text.TextUtils;
import android.util.Log;

import miui.cloud.common.XLogger;

import org.json.JSONObject;

public class MiProfileItemSchema {

    private static final String TAG = "MiProfileItemSchema";

    public String type;
    public String value;

    public MiProfileItemSchema(String type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Puts in only the non-empty fields, so an item with both fields empty becomes {}. Errors are
     * logged and the partly filled object is still returned.
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            if(!TextUtils.isEmpty(type)) {
                jo.put("type", type);
            }
            if(!TextUtils.isEmpty(value)) {
                jo.put("value", value);
            }
        } catch (Exception e) {
            XLogger.error(TAG, "toJSONObject() exception", e);
        }
        return jo;
    }

    /**
     * Returns null for a null input, for a missing, JSON-null or empty value, or on any exception.
     * Type may be null in the result.
     */
    public static MiProfileItemSchema fromJSONObject(JSONObject jo) {
        MiProfileItemSchema mpis = null;
        try {
            if(jo != null) {
                String type = jo.isNull("type") ? null : jo.getString("type");
                String value = jo.isNull("value") ? null : jo.getString("value");
                if(TextUtils.isEmpty(value)) {
                    Log.e(TAG, "fromJSONObject(): missing value");
                } else {
                    mpis = new MiProfileItemSchema(type, value);
                }
            }
        } catch (Exception e) {
            XLogger.error(TAG, "fromJSONObject() exception", e);
        }
        return mpis;
    }
}
