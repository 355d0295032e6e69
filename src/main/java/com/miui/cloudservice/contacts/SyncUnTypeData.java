package com.miui.cloudservice.contacts;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A contact data item that has only a value (sip phone, group, xiaomi id, note, ...). The local
 * data row id stays on the device; two items are equal when their values are.
 */
public class SyncUnTypeData {
    protected final long mId;
    protected final String mValue;

    public SyncUnTypeData(long id, String value) {
        this.mId = id;
        this.mValue = value;
    }

    public SyncUnTypeData(String value) {
        this(0, value);
    }

    public long getId() {
        return this.mId;
    }

    public String getValue() {
        return this.mValue;
    }

    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.mValue)) {
                result.put("value", this.mValue);
            }
        } catch (Exception ex) {
            ContactsSyncAdapter.Log("Error converting data to JSONObject" + ex.toString());
        }
        return result;
    }

    public static SyncUnTypeData valueOf(JSONObject data) {
        if (data == null || data.isNull("value")) {
            return null;
        }
        return new SyncUnTypeData(data.optString("value"));
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof SyncUnTypeData) && TextUtils.equals(mValue, ((SyncUnTypeData) obj).mValue);
    }

    @Override
    public int hashCode() {
        return mValue == null ? 0 : mValue.hashCode();
    }
}
