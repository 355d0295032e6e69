/*
 * Describes a contact group for sync: its server id, tag, title, system id, visibility, deleted
 * and dirty state, and a local group id and version. toJSONObject and valueOf map the server-side
 * fields to JSON. The local group id and version come from the constructor or are set later by
 * setCkey from a "groupId-version" key, and both are -1 when not given.
 */
package com.miui.cloudservice.contacts;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncGroup {
    /**
     * Sentinels used by the seven-argument constructor when no version or group id is known.
     */
    public static long GROUP_NONE_VERSION = -1;
    public static long GROUP_NONE_CID = -1;
    private String mSourceId;
    private String mTag;
    private String mTitle;
    private boolean mDeleted;
    private boolean mDirty;
    private String mSystemId;
    private boolean mVisible;
    private long mGroupId;
    private long mVersion;
    public String getSourceId() {
        return this.mSourceId;
    }

    public String getTag() {
        return this.mTag;
    }

    public boolean isDeleted() {
        return this.mDeleted;
    }

    public boolean isDirty() {
        return this.mDirty;
    }

    public String getSystemId() {
        return this.mSystemId;
    }

    public boolean isVisible() {
        return this.mVisible;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public long getVersion() {
        return this.mVersion;
    }

    public long getGroupId() {
        return this.mGroupId;
    }

    /**
     * Splits the key on "-" and needs exactly two parts, each parseable as a long. Example: "12-3"
     * sets group id 12 and version 3, while "12" or "-1-3" (three parts, the first empty) only
     * logs. If the first part parses and the second does not, the group id has already changed
     * when the error is logged.
     */
    public void setCkey(String cKey) {
        if (cKey == null) {
            ContactsSyncAdapter.Log("error parse ckey");
            return;
        }
        String[] tempStr = cKey.split("-");
        if (tempStr.length != 2) {
            ContactsSyncAdapter.Log("error parse ckey:" + cKey);
            return;
        }
        try {
            mGroupId = Long.parseLong(tempStr[0]);
            mVersion = Long.parseLong(tempStr[1]);
        } catch (NumberFormatException e) {
            ContactsSyncAdapter.Log("error parse ckey:" + cKey);
        }
    }

    public SyncGroup(String sourceId, String tag, String title, boolean deleted, boolean dirty,
            String systemId, boolean visible, long cId, long version) {
        this.mSourceId = sourceId;
        this.mTag = tag;
        this.mTitle = title;
        this.mDeleted = deleted;
        this.mDirty = dirty;
        this.mSystemId = systemId;
        this.mVisible = visible;
        this.mGroupId = cId;
        this.mVersion = version;
    }

    public SyncGroup(String sourceId, String tag, String title, boolean deleted, boolean dirty,
            String systemId, boolean visible) {
        this(sourceId, tag, title, deleted, dirty, systemId, visible, GROUP_NONE_CID,
                GROUP_NONE_VERSION);
    }

    /**
     * Writes "id", "tag", "title" and "systemId" only when non-empty. "visible" is always written,
     * as the string "true" or "false", and "status":"deleted" only when deleted. Dirty, group id
     * and version are never written.
     */
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.mSourceId)) {
                result.put("id", this.mSourceId);
            }
            if (!TextUtils.isEmpty(this.mTag)) {
                result.put("tag", this.mTag);
            }

            if (!TextUtils.isEmpty(this.mTitle)) {
                result.put("title", this.mTitle);
            }

            if (!TextUtils.isEmpty(this.mSystemId)) {
                result.put("systemId", this.mSystemId);
            }

            result.put("visible", Boolean.toString(this.mVisible));
            if (this.mDeleted) {
                result.put("status", "deleted");
            }
        } catch (Exception ex){
            ContactsSyncAdapter.Log("Error converting RawContact to JSONObject" + ex.toString());
        }

        return result;
    }



    /**
     * Missing or null keys become null, and any status other than "deleted" means not deleted.
     * "visible" defaults to true, and org.json getBoolean also accepts the string form
     * toJSONObject writes. Dirty is always false, and the group id and version are the -1
     * sentinels. A JSONException yields null.
     */
    public static SyncGroup valueOf(JSONObject json) {
        SyncGroup result = null;

        try {
            String sourceId = getStringByTag(json, "id");
            String tag = getStringByTag(json, "tag");
            String title = getStringByTag(json, "title");
            String systemId = getStringByTag(json, "systemId");

            String status = getStringByTag(json, "status");

            boolean deleted = false;
            if ("deleted".equals(status)) {
                deleted = true;
            }

            boolean visible = true;
            if (!json.isNull("visible")) {
                visible = json.getBoolean("visible");
            }

            result = new SyncGroup(sourceId, tag, title, deleted, false, systemId, visible);

        } catch (JSONException ex) {
            ContactsSyncAdapter.Log("Error parsing JSON group object" + ex.toString());
        }

        return result;
    }

    /**
     * Same as the nine-argument constructor; no field is checked.
     */
    public static SyncGroup CreateGroup(String sourceId, String tag, String title, boolean deleted,
            boolean dirty, String systemId, boolean visible, long cId, long version) {
        return new SyncGroup(sourceId, tag, title, deleted, dirty, systemId, visible,
                cId, version);
    }

    /**
     * Returns null for an absent key or a JSON null, otherwise the value as a string.
     */
    private static String getStringByTag(JSONObject json, String tag) throws JSONException {
        return !json.isNull(tag) ? json.getString(tag) : null;

    }
}
