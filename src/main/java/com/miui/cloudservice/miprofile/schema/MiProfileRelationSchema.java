/*
 * Decodes a synced record that relates the user to a contact: flags for who knows or saved whom, a
 * nickname, and up to three profile views. The content and snippet JSON keys map straight into
 * profiles, while snapshot arrives as a JSON string and is parsed into snapshotProfile afterwards.
 * Each profile that is present gets the record id as sourceId and the relation's nickname, so
 * consumers can use any one of them on its own.
 */
package com.miui.cloudservice.miprofile.schema;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import miui.cloud.common.XLogger;
import com.xiaomi.opensdk.pdc.SyncRecord;

public class MiProfileRelationSchema {
    private static final String TAG = "MiProfileRelationSchema";

    private static final Gson sGson = new Gson();

    // For Gson compatibility, do not rename
    public boolean iKnow;
    public boolean knowMe;
    public boolean savedMe;
    public boolean iSaved;
    public String nickName;

    public String reason;

    @SerializedName("content")
    public MiProfileSchema profile;

    public String operator;

    /**
     * Raw JSON text of a profile; fromSyncRecord parses it into snapshotProfile.
     */
    public String snapshot;

    @SerializedName("snippet")
    public MiProfileSchema snippetProfile;

    // Internal use only
    public String sourceId;

    /**
     * Derived from snapshot in fromSyncRecord. Because it is an ordinary field, toJson writes it
     * out next to the raw snapshot text.
     */
    public MiProfileSchema snapshotProfile;

    /**
     * If parsing fails, relation stays null and the method returns null. The snapshot is parsed
     * even when it is absent, and a null snapshot string gives a null snapshotProfile, which
     * hasSnapshot then reports as false.
     */
    public static MiProfileRelationSchema fromSyncRecord(SyncRecord sr) {
        MiProfileRelationSchema relation = null;
        try {
            relation = sGson.fromJson(sr.contentJson.toString(), MiProfileRelationSchema.class);
        } catch (Exception e) {
            XLogger.error(TAG, "fromSyncRecord(): exception", e);
        }

        if(relation != null) {
            relation.sourceId = sr.id;
            if(relation.profile != null) {
                relation.profile.sourceId = sr.id;
                relation.profile.miProfileNickName = relation.nickName;
            }
            relation.snapshotProfile = MiProfileSchema.fromJson(relation.snapshot);
            if(relation.snapshotProfile != null) {
                relation.snapshotProfile.sourceId = sr.id;
                relation.snapshotProfile.miProfileNickName = relation.nickName;
            }
            if(relation.snippetProfile != null) {
                relation.snippetProfile.sourceId = sr.id;
                relation.snippetProfile.miProfileNickName = relation.nickName;
            }
        }

        return relation;
    }

    public boolean hasSnapshot() {
        return snapshotProfile != null;
    }

    public boolean hasSnippet() {
        return snippetProfile != null;
    }

    public String toJson() {
        return sGson.toJson(this);
    }

    /**
     * Logs only the length of nickName, and each profile through its own log string.
     */
    public String toLogString() {
        StringBuilder log = new StringBuilder();
        log.append("sourceId=").append(sourceId);
        log.append(", iKnow=").append(iKnow);
        log.append(", knowMe=").append(knowMe);
        log.append(", iSaved=").append(iSaved);
        log.append(", savedMe=").append(savedMe);
        log.append(", operator=").append(operator);
        log.append(", reason=").append(reason);
        if(profile != null) {
            log.append(", profile=").append(profile.toLogString());
        }
        if(snapshotProfile != null) {
            log.append(", snapshot=").append(snapshotProfile.toLogString());
        }
        if(snippetProfile != null) {
            log.append(", snippet=").append(snippetProfile.toLogString());
        }
        if(!TextUtils.isEmpty(nickName)) {
            log.append(", nickName length=").append(nickName.length());
        }
        return log.toString();
    }
}
