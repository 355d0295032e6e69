/*
 * Turns a sync record's JSON into a message, then parses the message's content string as either a
 * recommendation or a profile, depending on msgType. The parsed schema is tagged with the record
 * id as its sourceId. Messages can also be written back to JSON and summarized in a one-line log
 * string.
 */
package com.miui.cloudservice.miprofile.schema;

import com.google.gson.Gson;
import miui.cloud.common.XLogger;
import com.xiaomi.opensdk.pdc.SyncRecord;

public class MiProfileMessageSchema {
    private static final String TAG = "MiProfileMessageSchema";

    private static final Gson sGson = new Gson();

    public String msgType;
    public boolean read;
    public long expireTime;
    public long updateTime;
    public String scope;
    public String scopeValue;
    public String content;

    public MiProfileSchema profile;
    public MiProfileRecommendSchema recommendProfile;

    public static MiProfileMessageSchema fromSyncRecord(SyncRecord sr) {
        MiProfileMessageSchema msg = null;
        try {
            // Any exception from the conversion or the parsing is logged and leaves msg null, so
            // the method returns null.
            msg = sGson.fromJson(sr.contentJson.toString(), MiProfileMessageSchema.class);
        } catch (Exception e) {
            XLogger.error(TAG, "fromSyncRecord(): exception", e);
        }

        if(msg != null) {
            // Only an exact "Recommend" takes this branch; any other msgType, including null, is
            // parsed as a profile.
            if("Recommend".equals(msg.msgType)) {
                // If content does not parse into a recommendation, fromJson returns null and the
                // message is dropped.
                msg.recommendProfile = MiProfileRecommendSchema.fromJson(msg.content);
                if(msg.recommendProfile == null) {
                    return null;
                }
                // The record id is stamped before the canInvite check, so it is set even on
                // recommendations that are then discarded.
                msg.recommendProfile.sourceId = sr.id;
                // Ignore canInvite recommend messages
                if("canInvite".equals(msg.recommendProfile.type)) {
                    msg = null;
                    XLogger.debug(TAG, "Ignore canInvite recommend message: " + sr.id);
                }
            } else {
                msg.profile = MiProfileSchema.fromJson(msg.content);
                msg.profile.sourceId = sr.id;
            }
        }

        return msg;
    }

    public String toJson() {
        // Gson skips static fields by default, so TAG and sGson are not written.
        return sGson.toJson(this);
    }

    /**
     * The raw content string is left out; nested schemas are appended only when present.
     */
    public String toLogString() {
        StringBuilder log = new StringBuilder();
        log.append("msgType=").append(msgType);
        log.append(", read=").append(read);
        log.append(", expireTime=").append(expireTime);
        log.append(", updateTime=").append(updateTime);
        log.append(", scope=").append(scope);
        log.append(", scopeValue=").append(scopeValue);
        if(profile != null) {
            log.append(", profile=").append(profile.toLogString());
        }
        if(recommendProfile != null) {
            log.append(", recommendProfile=").append(recommendProfile.toLogString());
        }
        return log.toString();
    }
}
