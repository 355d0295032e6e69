/*
 * Holds a recommendation read from JSON by Gson: a phone number, a contact id and a type, plus a
 * sourceId that the caller sets after parsing. A parse failure is logged and returns null.
 */
package com.miui.cloudservice.miprofile.schema;

import com.google.gson.Gson;
import miui.cloud.common.XLogger;

import java.util.Arrays;

public class MiProfileRecommendSchema {
    private static final String TAG = "MiProfileRecommendSchema";

    private static final Gson sGson = new Gson();

    // For Gson compatibility, do not rename
    public String phoneNumber;
    public String contactId;
    public String type;

    // Internal use only
    public String sourceId;

    public static MiProfileRecommendSchema fromJson(String json) {
        MiProfileRecommendSchema profile = null;
        try {
            profile = sGson.fromJson(json, MiProfileRecommendSchema.class);
        } catch (Exception e) {
            XLogger.error(TAG, "fromJson(): exception", e);
        }
        return profile;
    }

    public String toJson() {
        return sGson.toJson(this);
    }

    /**
     * Masks all but the last three characters, so 13812345678 becomes ********678. Numbers of
     * three characters or fewer are shown unchanged.
     */
    public String toLogString() {
        char[] cc = phoneNumber.toCharArray();
        if(cc.length > 3) {
            Arrays.fill(cc, 0, cc.length - 3, '*');
        }
        StringBuilder log = new StringBuilder();
        log.append("sourceId=").append(sourceId);
        log.append(", phoneNumber=").append(new String(cc));
        log.append(", contactId=").append(contactId);
        log.append(", type=").append(type);
        return log.toString();
    }
}
