/*
 * Reads an invitation's id, channel and invitee user info from JSON. All three keys are required,
 * and a missing one raises JSONException.
 */
package com.miui.cloudservice.sharing.model;

import app.mode.Channel;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectInvitation {
    public final String invitationId;
    public final Channel channel;
    public final UserInfo invitee;

    public DirectInvitation(JSONObject json) throws JSONException {
        invitationId = json.getString("invitationId");
        channel = Channel.fromValue(json.getString("channel"));
        invitee = new UserInfo(json.getJSONObject("inviteeUserInfo"));
    }
}
