/*
 * Parses the sharing configuration: the allowed channels, an optional family group with its
 * sharing and invited id lists, optional suggested user profiles, and a required validity interval
 * in milliseconds. Optional parts left out of the JSON end up as null fields, not as empty ones.
 */
package com.miui.cloudservice.sharing.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.mode.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharingConfig {

    public final FamilyGroup familyInfo;
    public final List<UserProfile> suggestions;
    public final Set<Channel> allowChannels;
    public final long validIntervalMillis;

    public SharingConfig(JSONObject json) throws JSONException {
        allowChannels = new HashSet<>();
        JSONArray channels = json.getJSONArray("allowChannels");
        for (int i = 0; i < channels.length(); i++) {
            // Channel values that fromValue maps to null are skipped, so unknown channels are
            // dropped rather than stored.
            Channel channel = Channel.fromValue(channels.getString(i));
            if (channel != null) {
                allowChannels.add(channel);
            }
        }

        JSONObject familyInfoJson = json.optJSONObject("familyInfo");
        if (familyInfoJson != null) {
            familyInfo = new FamilyGroup(familyInfoJson,
                json.optJSONArray("sharingUserIdList"),
                json.optJSONArray("invitedUserIdList"));
        } else {
            familyInfo = null;
        }

        JSONObject suggestionsJson = json.optJSONObject("suggestionInfo");
        if (suggestionsJson != null) {
            // When suggestionInfo is present, its userList is required, and a missing one throws
            // JSONException.
            JSONArray users = suggestionsJson.getJSONArray("userList");
            suggestions = new ArrayList<>();
            for (int i = 0; i < users.length(); i++) {
                suggestions.add(new UserProfile(users.getJSONObject(i)));
            }
        } else {
            suggestions = null;
        }

        // Read last, but a missing key still fails the whole parse.
        validIntervalMillis = json.getLong("validIntervalMillis");
    }
}
