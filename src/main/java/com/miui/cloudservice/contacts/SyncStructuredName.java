/*
 * Keeps a synced contact's nine name parts in one array, indexed in the order of KEYS, along with
 * the local data row id. The parts are written to and read from JSON under those keys. Equality
 * and hash code use only the parts, never the id, so a name read from the server can be matched
 * against a local one.
 */
package com.miui.cloudservice.contacts;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The structured name of a synced contact. The local data row id stays on the device; two names
 * are equal when all their parts are.
 */
public class SyncStructuredName {
    /**
     * The index of each key is the index of its part in mParts; the getters and the constructor
     * depend on this order.
     */
    private static final String[] KEYS = {"prefix", "familyName", "middleName", "givenName", "suffix",
            "formatted", "phoneticGivenName", "phoneticMiddleName", "phoneticFamilyName"};
    private final long mId;
    // In the order of KEYS.
    private final String[] mParts;

    public SyncStructuredName(long id, String prefix, String familyName, String middleName, String givenName,
            String suffix, String formatted, String phoneticGivenName, String phoneticMiddleName,
            String phoneticFamilyName) {
        this.mId = id;
        this.mParts = new String[] {prefix, familyName, middleName, givenName, suffix, formatted,
                phoneticGivenName, phoneticMiddleName, phoneticFamilyName};
    }

    public long getId() {
        return mId;
    }

    public String getPrefix() {
        return mParts[0];
    }

    public String getFamilyName() {
        return mParts[1];
    }

    public String getMiddleName() {
        return mParts[2];
    }

    public String getGivenName() {
        return mParts[3];
    }

    public String getSuffix() {
        return mParts[4];
    }

    public String getFormatted() {
        return mParts[5];
    }

    /**
     * The display name is the formatted part, index 5.
     */
    public String getDisplayName() {
        return mParts[5];
    }

    public String getPhoneticGivenName() {
        return mParts[6];
    }

    public String getPhoneticMiddleName() {
        return mParts[7];
    }

    public String getPhoneticFamilyName() {
        return mParts[8];
    }

    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        try {
            for (int i = 0; i < KEYS.length; i++) {
                // Null and empty parts are left out, so an empty name gives an empty object.
                if (!TextUtils.isEmpty(mParts[i])) {
                    result.put(KEYS[i], mParts[i]);
                }
            }
        } catch (Exception ex) {
            ContactsSyncAdapter.Log("Error converting name to JSONObject" + ex.toString());
        }
        return result;
    }

    /** Null for a null object or one without any part. */
    public static SyncStructuredName valueOf(JSONObject json) {
        if (json == null) {
            return null;
        }
        String[] parts = new String[KEYS.length];
        boolean any = false;
        for (int i = 0; i < KEYS.length; i++) {
            // A key that is missing or JSON null gives a null part; optString turns any other
            // value into its text.
            parts[i] = json.isNull(KEYS[i]) ? null : json.optString(KEYS[i]);
            any |= !TextUtils.isEmpty(parts[i]);
        }
        // Server names have no local row, so their id is 0; at least one non-empty part is
        // required.
        return any ? new SyncStructuredName(0, parts[0], parts[1], parts[2], parts[3], parts[4], parts[5],
                parts[6], parts[7], parts[8]) : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SyncStructuredName)) {
            return false;
        }
        for (int i = 0; i < KEYS.length; i++) {
            // TextUtils.equals treats null and "" as different, so a name with an empty part does
            // not equal the one read back from its JSON, since that part comes back null.
            if (!TextUtils.equals(mParts[i], ((SyncStructuredName) obj).mParts[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is taken over the parts alone, matching equals, so equal names hash alike.
        return java.util.Arrays.hashCode(mParts);
    }
}
