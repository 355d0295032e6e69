/*
 * Adds a type label to the value held by SyncUnTypeData and converts the pair to and from a JSON
 * object with an optional "type" key and a required "value" key. equals and hashCode extend the
 * superclass ones with the type, so two entries that differ only in type are distinct.
 */
package com.miui.cloudservice.contacts;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class SyncData extends SyncUnTypeData{
    protected final String mType;

    public SyncData(long id, String type, String value) {
        super(id, value);
        this.mType = type;
    }

    public SyncData(String type, String value) {
        this(0, type, value);
    }

    public String getType() {
        return this.mType;
    }

    @Override
    public JSONObject toJSONObject() {
        // An empty type or value is omitted; a put failure is logged and the partial object is
        // returned.
        JSONObject result = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.mType)) {
                result.put("type", this.mType);
            }

            if (!TextUtils.isEmpty(this.mValue)) {
                result.put("value", this.mValue);
            }
        } catch (Exception ex) {
            Log.d("ContactsSyncAdapter","Error converting data to JSONObject" + ex.toString());
        }

        return result;
    }

    /**
     * Returns null for a null object, a missing or null "value", or a parse error. An empty string
     * value is accepted, although toJSONObject would omit it. The result's id is 0.
     */
    public static SyncData valueOf(JSONObject data) {
        SyncData result = null;
        if (data == null) {
            return result;
        }

        try {
            String value_string = null;
            String type_string = null;
            if (!data.isNull("type")) {
                type_string = data.getString("type");
            }

            if (!data.isNull("value")) {
                value_string = data.getString("value");
            }

            if (value_string == null) {
                ContactsSyncAdapter.Log("JSON data missing required 'value' fields");
                return result;
            }

            result = new SyncData(type_string, value_string);
        } catch (Exception ex) {
            ContactsSyncAdapter.Log("Error parsing JSON data object" + ex.toString());
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires a SyncData and lets the superclass compare its fields first. Types are compared
        // with TextUtils.equals, so null and "" differ.
        return (obj instanceof SyncData) && super.equals(obj)
                && (TextUtils.equals(mType, ((SyncData) obj).mType));
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mType == null ? 0 : mType.hashCode());
        return result;
    }
}
