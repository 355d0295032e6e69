/*
 * Reads a public invitation's id, channel and link from JSON, and counts the users listed under
 * settleUserIds.
 */
package com.miui.cloudservice.sharing.model;

import app.mode.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicInvitation {
    public final String invitationId;
    public final Channel channel;
    public final String link;
    public final int settledCount;

    public PublicInvitation(JSONObject json) throws JSONException {
        invitationId = json.getString("invitationId");
        channel = Channel.fromValue(json.getString("channel"));
        link = json.getJSONObject("linkInfo").getString("link");
        JSONArray inviteeIds = json.optJSONArray("settleUserIds");
        // An absent settleUserIds array counts as 0; three ids, for example, give 3.
        settledCount = inviteeIds == null ? 0 : inviteeIds.length();
    }
}
