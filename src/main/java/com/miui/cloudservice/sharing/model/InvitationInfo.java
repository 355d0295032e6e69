/*
 * Parses an invitation response. It first reads the choice list keyed by choice index, then the
 * detail object, whose linkInfo type decides whether it is read as a public or a direct
 * invitation. Exactly one of publicInvitation and directInvitation ends up non-null.
 */
package com.miui.cloudservice.sharing.model;

import android.text.TextUtils;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationInfo {
    private final String publicType = "Pub";
    private final String limitedType = "Limited";

    public final PublicInvitation publicInvitation;
    public final DirectInvitation directInvitation;

    public final boolean isPublic;

    public final boolean isFamily;

    public final SparseArray<Choice> choices = new SparseArray<>();

    public InvitationInfo(JSONObject json) throws JSONException {
        JSONArray choiceJsonArray = json.getJSONArray("choiceList");
        for (int i = 0; i < choiceJsonArray.length(); ++i) {
            Choice choice = new Choice(choiceJsonArray.getJSONObject(i));
            choices.put(choice.index, choice);
        }

        JSONObject detail = json.getJSONObject("detail");
        JSONObject linkInfo = detail.getJSONObject("linkInfo");
        // Only "Pub" counts as public. Any other type, e.g. "Limited", takes the direct branch.
        isPublic = TextUtils.equals(linkInfo.getString("type"), publicType);
        publicInvitation = isPublic ? new PublicInvitation(detail) : null;
        directInvitation = isPublic ? null : new DirectInvitation(detail);
        // Family applies only to direct invitations; a public invitation is never family, even if
        // the flag is set.
        isFamily = !isPublic && json.optBoolean("family", false);
    }
}
