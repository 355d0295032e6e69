/*
 * Builds a family group from a familyInfo JSON object plus two optional arrays of user ids.
 * Sharers are parsed into FamilyMember objects and ordered with the organizer first, and each id
 * array becomes a list of strings. A missing source leaves the matching field null rather than
 * empty, so callers can tell absent data from an empty list.
 */
package com.miui.cloudservice.sharing.model;

import android.accounts.Account;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyGroup {
    public final List<FamilyMember> sharers;
    public final List<String> sharingUserIds;
    public final List<String> invitedUserIds;

    public FamilyGroup(JSONObject json, JSONArray sharingUsers,
                       JSONArray inviteUsers) throws JSONException {
        // optJSONArray returns null when the key is absent or is not an array, which leaves
        // sharers null.
        JSONArray allSharerInfo = json.optJSONArray("allSharerInfo");
        if (allSharerInfo != null) {
            this.sharers = parseSharers(allSharerInfo);
        } else {
            this.sharers = null;
        }

        if (sharingUsers == null) {
            sharingUserIds = null;
        } else {
            sharingUserIds = new ArrayList<>();
            for (int i = 0; i < sharingUsers.length(); i++) {
                sharingUserIds.add(sharingUsers.getString(i));
            }
        }

        if (inviteUsers == null) {
            invitedUserIds = null;
        } else {
            invitedUserIds = new ArrayList<>();
            for (int i = 0; i < inviteUsers.length(); i++) {
                invitedUserIds.add(inviteUsers.getString(i));
            }
        }
    }

    /**
     * Passes this to the comparator while the constructor is still running; the comparator only
     * stores the reference.
     */
    private List<FamilyMember> parseSharers(JSONArray array) throws JSONException {
        List<FamilyMember> sharers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            sharers.add(new FamilyMember(array.getJSONObject(i)));
        }
        // Stable sort: for example, [B, A(organizer), C] becomes [A, B, C], and non-organizers
        // keep their relative order.
        Collections.sort(sharers, new OrganizerFirstComparator(this));
        return sharers;
    }

    /**
     * Returns false when there is more than one sharer. Otherwise it compares the account name
     * with the first sharer's userId, which reads sharers.get(0), so sharers must be non-null and
     * non-empty.
     */
    public boolean isSoleSharer(Account account) {
        if (sharers.size() > 1) {
            return false;
        }

        FamilyMember member = sharers.get(0);
        return TextUtils.equals(account.name, member.userId);
    }
}
