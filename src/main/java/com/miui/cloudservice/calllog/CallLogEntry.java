/*
 * Holds one call log record and converts it between a database cursor row, a JSON entry and a
 * batch request wrapper. Rows enter through createCallLogFromCursor and leave as JSON via
 * toJsonObject, which toBatchJsonObject wraps with a ckey and a path. Entries received as JSON
 * come back through fromJsonObject. Paired to/from helpers map the integer codes for type, status,
 * firewall type and the forwarded flag to strings and back. The local id doubles as the ckey:
 * getCKey renders mId as text and setCkey parses it back.
 */
package com.miui.cloudservice.calllog;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogEntry {

    /**
     * Local row id; entries built by fromJsonObject or createDeleteCallLog start at -1 until
     * setCkey assigns a parsed ckey.
     */
    private long mId;

    private String mSourceId;
    private long mSourceTag;
    /**
     * isMarkDeleted tests for exactly 1, while toStatus turns any nonzero value into "deleted".
     */
    private int mMarkDeleted;

    private long mBindId;
    private String mNumber;
    private int mType;
    private long mDate;
    private long mDuration;
    private int mFirewallType;
    /**
     * Only the value 1 counts as forwarded, both in isForwardedCall and in toForwardedCall.
     */
    private int mForwardedCall;

    public static CallLogEntry createCallLog(long id, String sourceId, long sourceTag, int markDeleted,
                                             long bindId, String number,
                                             int type, long date, long duration, int firewallType, int forwardedCall) {
        CallLogEntry callLog = new CallLogEntry();

        callLog.mId = id;
        callLog.mSourceId = sourceId;
        callLog.mSourceTag = sourceTag;
        callLog.mMarkDeleted = markDeleted;

        callLog.mBindId = bindId;
        callLog.mNumber = number;
        callLog.mType = type;
        callLog.mDate = date;
        callLog.mDuration = duration;
        callLog.mFirewallType = firewallType;
        callLog.mForwardedCall = forwardedCall;

        return callLog;
    }

    /**
     * Builds a delete marker with markDeleted 1 and -1 placeholders. Type 1 maps to "incoming", so
     * toJsonObject does not reject it. The ckey then sets mId, so a ckey of "42" makes getCKey()
     * return "42".
     */
    public static CallLogEntry createDeleteCallLog(String ckey, String sourceId) {
        CallLogEntry callLog = createCallLog(-1L, sourceId, 0L, 1, -1L, "",
                1, -1L, -1L, -1, -1);
        callLog.setCkey(ckey);
        return callLog;
    }

    /**
     * Columns are read by position 0 to 10, so the cursor's projection must keep that order.
     * Returns null when the number is longer than 1024 characters, and callers must handle that.
     */
    public static CallLogEntry createCallLogFromCursor(Cursor cursor) {
        String number = cursor.getString(5);
        if (number.length() > 1024) {
            return null;
        }

        // Column 4 holds the bind id as text and is parsed with Long.parseLong. A null column
        // gives -1, and non-numeric text throws NumberFormatException out of this method.
        return createCallLog(cursor.getLong(0),
                cursor.isNull(1) ? null : cursor.getString(1),
                cursor.isNull(2) ? 0L : cursor.getLong(2),
                cursor.getInt(3),
                cursor.isNull(4) ? -1L : Long.parseLong(cursor.getString(4)),
                number,
                cursor.getInt(6),
                cursor.getLong(7),
                cursor.getLong(8),
                cursor.getInt(9),
                cursor.getInt(10));
    }

    /**
     * Returns null for any type code outside the five known ones. The id, tag, status,
     * firewallType and forwardedCall keys are written only when they carry a value, and
     * fromJsonObject reads the missing optional ones as defaults.
     */
    public JSONObject toJsonObject() {
        final String typeType = toType(mType);
        if ("typeUnknown".equals(typeType)) {
            Log.w("CallLogEntry", "Unknown call log type: " + typeType);
            return null;
        }

        JSONObject jsonCallLog = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mSourceId)) {
                jsonCallLog.put("id", mSourceId);
            }
            // A tag of 0, which is what a null cursor column yields, is left out.
            if (mSourceTag > 0) {
                jsonCallLog.put("tag", mSourceTag);
            }
            // Status is therefore only ever emitted as "deleted". A missing status reads back as 0
            // through fromStatus.
            if (isMarkDeleted()) {
                jsonCallLog.put("status", toStatus(mMarkDeleted));
            }

            jsonCallLog.put("bindId", mBindId);
            jsonCallLog.put("number", mNumber);
            jsonCallLog.put("type", typeType);
            jsonCallLog.put("date", mDate);
            jsonCallLog.put("duration", mDuration);

            if (hasFirewallType(mFirewallType)) {
                jsonCallLog.put("firewallType", toFirewallType(mFirewallType));
            }
            if (isForwardedCall()) {
                jsonCallLog.put("forwardedCall", toForwardedCall(mForwardedCall));
            }
        } catch (JSONException e) {
            // On failure the partly filled object is still returned rather than null.
            Log.w("CallLogEntry", "Failed converting to JSONObject: " + e.toString());
        }

        return jsonCallLog;
    }

    /**
     * Produces {"params": {"entry": ..., "ckey": ...}, "path": url}. Returns null when
     * toJsonObject rejects the type.
     */
    public JSONObject toBatchJsonObject(String url) throws JSONException {
        JSONObject jsonCallLog = toJsonObject();
        if (jsonCallLog == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonParamCallLog = new JSONObject();
        if (jsonCallLog != null) {
            jsonParamCallLog.put("entry", jsonCallLog);
        }

        // getCKey stringifies mId, so an unset id of -1 becomes "-1" and a ckey is written for
        // every entry.
        String ckey = getCKey();
        if (!TextUtils.isEmpty(ckey)) {
            jsonParamCallLog.put("ckey", ckey);
        }

        jsonObject.put("params", jsonParamCallLog);
        jsonObject.put("path", url);

        return jsonObject;
    }

    /**
     * Requires both id and tag, since isNull is true when a key is missing or holds JSON null, and
     * rejects unknown types. mId stays -1 for the caller to set with setCkey. Missing numeric
     * fields read as 0 via optLong.
     */
    public static CallLogEntry fromJsonObject(JSONObject jsonCallLog) {
        if (jsonCallLog.isNull("id") || jsonCallLog.isNull("tag")) {
            Log.e("CallLogEntry", "fromJsonObject() failed: no source id or source tag");
            return null;
        }
        int type = fromType(jsonCallLog.optString("type"));
        if (type == -1) {
            Log.e("CallLogEntry", "fromJsonObject() failed with type: " + jsonCallLog.optString("type"));
            return null;
        }

        String sourceId = jsonCallLog.optString("id");
        long sourceTag = jsonCallLog.optLong("tag");
        int markDeleted = fromStatus(jsonCallLog.optString("status"));
        long bindId = jsonCallLog.optLong("bindId");
        String number = jsonCallLog.optString("number");
        long date = jsonCallLog.optLong("date");
        long duration = jsonCallLog.optLong("duration");
        int firewallType = fromFirewallType(jsonCallLog.optString("firewallType"));
        int forwardedCall = fromForwardedCall(jsonCallLog.optString("forwardedCall"));
        CallLogEntry callLog = createCallLog(-1L, sourceId, sourceTag, markDeleted,
                bindId, number, type, date, duration, firewallType, forwardedCall);

        return callLog;
    }

    public long getId() {
        return mId;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public long getSourceTag() {
        return mSourceTag;
    }

    public boolean isMarkDeleted() {
        return mMarkDeleted == 1;
    }

    public long getBindId() {
        return mBindId;
    }

    public String getNumber() {
        return mNumber;
    }

    public int getType() {
        return mType;
    }

    public long getDate() {
        return mDate;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getFirewallType() {
        return mFirewallType;
    }

    public boolean isForwardedCall() {
        return mForwardedCall == 1;
    }

    private static String toStatus(int markDeleted) {
        return markDeleted == 0 ? "normal" : "deleted";
    }

    private static int fromStatus(String status) {
        return "deleted".equals(status) ? 1 : 0;
    }

    /**
     * Known codes are 1, 2, 3, 4 and 10. fromType is the inverse and returns -1 for any other
     * string.
     */
    private static String toType(int type) {
        return type == 1 ?
                "incoming" :
                type == 2 ?
                        "outgoing" :
                        type == 3 ?
                                "missed" :
                                type == 10 ?
                                        "newContact" :
                                        type == 4 ?
                                                "voiceMail" :
                                                "typeUnknown";
    }

    private static int fromType(String type) {
        return "incoming".equals(type) ? 1 :
                "outgoing".equals(type) ? 2 :
                        "missed".equals(type) ? 3 :
                                "newContact".equals(type) ? 10 :
                                        "voiceMail".equals(type) ? 4 :
                                                -1;
    }

    /**
     * Guards toFirewallType, which would turn every value except 2, including 0, into "reject".
     */
    private static boolean hasFirewallType(int firewallType) {
        return firewallType == 2 || firewallType == 1;
    }

    private static String toFirewallType(int firewallType) {
        return firewallType == 2 ?
                "mute" :
                "reject";
    }

    /**
     * A missing or unrecognised value gives 0, which hasFirewallType treats as none, so a 0
     * survives a round trip as an omitted key.
     */
    private static int fromFirewallType(String firewallType) {
        return "mute".equals(firewallType) ? 2 :
                "reject".equals(firewallType) ? 1 : 0;
    }

    private static String toForwardedCall(int forwardedCall) {
        return forwardedCall == 1 ?
                "true" :
                "false";
    }

    private static int fromForwardedCall(String forwardedCall) {
        return "true".equals(forwardedCall) ? 1 : 0;
    }

    public String getCKey() {
        return String.valueOf(mId);
    }

    /**
     * An empty or non-numeric ckey is logged and leaves mId unchanged. For example, "abc" keeps
     * the old id, while "42" sets mId to 42.
     */
    public void setCkey(String ckey) {
        if (TextUtils.isEmpty(ckey)) {
            Log.w("CallLogEntry", "Empty ckey!");
            return;
        }
        try {
            mId = Long.parseLong(ckey);
            return;
        } catch (NumberFormatException e) {
            Log.w("CallLogEntry", "Error parse ckey: " + ckey);
            return;
        }
    }
}
