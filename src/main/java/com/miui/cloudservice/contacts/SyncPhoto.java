/*
 * Holds one contact photo entry (id, type, value, optional raw bytes and digest) and converts it
 * to and from a JSON object with "type" and "value" keys. Only type and value cross the JSON
 * boundary, so objects parsed back have id 0 and no data or digest.
 */
package com.miui.cloudservice.contacts;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class SyncPhoto {
    private byte[] mData;
    private String mDigest;
    private long mId;
    private String mType;
    private String mValue;

    public long getId() {
        return this.mId;
    }

    public String getType() {
        return this.mType;
    }

    public String getValue() {
        return this.mValue;
    }

    public byte[] getData() {
        return this.mData;
    }

    public String getDigest() {
        return this.mDigest;
    }

    public SyncPhoto(long id, String type, String value, byte[] data, String digest) {
        // Chains to the three-argument constructor, then stores the byte array itself rather than
        // a copy.
        this(id, type, value);
        this.mData = data;
        this.mDigest = digest;
    }

    public SyncPhoto(long id, String type, String value) {
        this.mId = id;
        this.mType = type;
        this.mValue = value;
    }

    public SyncPhoto(String type, String value) {
        // Id defaults to 0; valueOf builds photos this way.
        this(0, type, value);
    }

    public JSONObject toJSONObject() {
        JSONObject converted = new JSONObject();
        try {
            // Null or empty fields are left out rather than written as empty strings, so valueOf
            // reads them back as null.
            if (!TextUtils.isEmpty(this.mType)) {
                converted.put("type", this.mType);
            }
            if (!TextUtils.isEmpty(this.mValue)) {
                converted.put("value", this.mValue);
            }
        } catch (Exception ex) {
            // On failure the partially filled object is still returned.
            Log.d("ContactsSyncAdapter", "Error converting data to JSONObject" + ex.toString());
        }
        return converted;
    }

    public static SyncPhoto valueOf(JSONObject object) {
        SyncPhoto photo = null;
        if (object != null) {
            try {
                // isNull is true both for a missing key and for JSON null.
                String type = object.isNull("type") ? null : object.getString("type");
                String value = object.isNull("value") ? null : object.getString("value");
                // Type may be null but value is required; without it the method returns null.
                if (value == null) {
                    ContactsSyncAdapter.Log("JSON photo missing required 'value' fields");
                } else {
                    photo = new SyncPhoto(type, value);
                }
            } catch (Exception ex) {
                ContactsSyncAdapter.Log("Error parsing JSON photo object" + ex.toString());
            }
        }
        return photo;
    }
}
