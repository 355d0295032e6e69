/*
 * Turns one invite response into a result for the given invitee. The type field picks one of three
 * outcomes: shared directly, invitation created, or failed with a reason. Each outcome assigns
 * every final field, leaving the unused ones null or false.
 */
package com.miui.cloudservice.sharing.model;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteResult {
    private final String shareType = "Share";
    private final String invitationType = "Invitation";
    private final String failType = "Fail";

    public final Identity invitee;
    public final boolean succeeded;
    public final boolean shared;
    public final InvitationInfo invitation;
    public final String failReason;

    public InviteResult(JSONObject json, SearchKeyType searchKeyType, String value)
            throws JSONException {
        invitee = new Identity(searchKeyType, value);
        String type = json.getString("type");
        // Switching on the private final strings compiles because fields initialized with literals
        // are compile-time constants.
        switch (type) {
            case shareType:
                succeeded = true;
                shared = true;
                invitation = null;
                failReason = null;
                break;
            case invitationType:
                succeeded = true;
                shared = false;
                invitation = new InvitationInfo(json.optJSONObject("invitation"));
                failReason = null;
                break;
            case failType:
                succeeded = false;
                shared = false;
                invitation = null;
                // Only the failure branch reads failReason, and it is required there.
                failReason = json.getString("failReason");
                break;
            // Any other type is logged and then rejected with JSONException, so callers handle it
            // like any other parse failure.
            default:
                XLogger.loge("unknown type for this invite result: " + json.toString());
                throw new JSONException("Illegal invite result type");
        }
    }
}
