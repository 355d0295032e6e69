/*
 * A user profile, read from the nested userInfo object, tagged with a family role.
 */
package com.miui.cloudservice.sharing.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMember extends UserProfile {
    private final Role role;

    enum Role {
        ORGANIZER("Organizer"),
        SHARER("Sharer");

        public String label;

        Role(String label) {
            this.label = label;
        }
    }

    public FamilyMember(JSONObject json) throws JSONException {
        super(json.getJSONObject("userInfo"));

        // Only the exact label "Organizer" yields ORGANIZER; any other role string becomes SHARER.
        // A missing role key throws JSONException.
        if (TextUtils.equals(json.getString("role"), Role.ORGANIZER.label)) {
            role = Role.ORGANIZER;
        } else {
            role = Role.SHARER;
        }
    }

    public boolean isOrganizer() {
        return role == Role.ORGANIZER;
    }
}
