/*
 * Extends a typed value with a primary flag and carries it through the same JSON form as SyncData,
 * plus an optional "primary" key. The flag takes part in equals and hashCode, so the same type and
 * value with a different primary setting count as different entries.
 */
package com.miui.cloudservice.contacts;

import android.text.TextUtils;

import org.json.JSONObject;

public class SyncDataWithPrimary extends SyncData {

    /**
     * False in every constructor that does not take it as an argument.
     */
    private boolean mPrimary;

    public SyncDataWithPrimary(long id, String type, String value, boolean isPrimary) {
        super(id, type, value);
        this.mPrimary = isPrimary;
    }

    public SyncDataWithPrimary(String type, String value, boolean isPrimary) {
        this(0, type, value, isPrimary);
    }

    public boolean isPrimary() {
        return this.mPrimary;
    }

    /**
     * The int 0 widens to long, so this calls the (long, String, String) constructor, which in
     * turn sets primary to false.
     */
    public SyncDataWithPrimary(String type, String value) {
        this(0, type, value);
    }

    public SyncDataWithPrimary(long id ,String type, String value) {
        this(id, type, value, false);
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.mType)) {
                result.put("type", this.mType);
            }

            if (!TextUtils.isEmpty(this.mValue)) {
                result.put("value", this.mValue);
            }

            // Only a true flag is written; a false one is shown by the key being absent, which
            // matches valueOf's default.
            if (this.mPrimary) {
                result.put("primary", true);
            }
        } catch (Exception ex) {
            ContactsSyncAdapter.Log("Error converting Phone or mail to JSONObject" + ex.toString());
        }

        return result;
    }

    /**
     * Returns null for a null object, a missing or null "value", or a parse error, such as a
     * "primary" that getBoolean cannot read. Example: {"type":"mobile","value":"123"} gives
     * primary false and id 0.
     */
    public static SyncDataWithPrimary valueOf(JSONObject json) {
        SyncDataWithPrimary result = null;
        if (json == null) return result;
        try {
            String type_string = null;
            String value_string = null;
            boolean primary_bool = false;
            if (!json.isNull("type")) {
                type_string = json.getString("type");
            }

            if (!json.isNull("value")) {
                value_string = json.getString("value");
            }

            if (!json.isNull("primary")) {
                primary_bool = json.getBoolean("primary");
            }

            if (value_string == null) {
                ContactsSyncAdapter.Log("JSON phone or mail missing required 'value' fields");
                return result;
            }

            result = new SyncDataWithPrimary(type_string, value_string,
                    primary_bool);
        } catch (Exception ex) {
            ContactsSyncAdapter.Log("Error parsing JSON phone or mail object" + ex.toString());
        }
        return result;
    }



    @Override
    public boolean equals(Object obj) {
        // Compares the SyncData fields through super.equals, then the primary flag.
        return (obj instanceof SyncDataWithPrimary) && super.equals(obj)
                && (mPrimary == ((SyncDataWithPrimary) obj).mPrimary);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (this.mPrimary ? 1 : 0);
        return result;
    }
}
