/*
 * Holds a list of SIM id and phone number pairs and converts it to and from a JSON array of
 * objects with the keys simId and phone. createFromList copies the caller's list, fromJson builds
 * a holder straight from the parsed array, and toJson writes the entries in list order.
 * SimPhoneInfo compares by both fields, so two holders' lists can be compared entry by entry with
 * List.equals.
 */
package com.miui.cloudservice.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The activated SIMs' phone numbers last sent to the find-device server, kept as JSON. */
public class PhoneInfoHolder {
    public final List<SimPhoneInfo> phoneInfos;

    public static class SimPhoneInfo {
        public final String simId;
        public final String phoneNumber;

        public SimPhoneInfo(String simId, String phoneNumber) {
            this.simId = simId;
            this.phoneNumber = phoneNumber;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SimPhoneInfo)) {
                return false;
            }
            SimPhoneInfo other = (SimPhoneInfo) o;
            // Both fields may be null, since fromJson keeps a missing key as null, and
            // Objects.equals treats two nulls as equal.
            return Objects.equals(simId, other.simId) && Objects.equals(phoneNumber, other.phoneNumber);
        }

        @Override
        public int hashCode() {
            return Objects.hash(simId, phoneNumber);
        }
    }

    private PhoneInfoHolder(List<SimPhoneInfo> phoneInfos) {
        this.phoneInfos = phoneInfos;
    }

    public static PhoneInfoHolder createFromList(List<SimPhoneInfo> phoneInfos) {
        // The list is copied, so later changes to the caller's list don't reach the holder.
        return new PhoneInfoHolder(new ArrayList<>(phoneInfos));
    }

    /** null when the text is no such list. */
    public static PhoneInfoHolder fromJson(String json) {
        try {
            // Text that doesn't parse as an array throws JSONException, and the catch below turns
            // that into null.
            JSONArray array = new JSONArray(json);
            List<SimPhoneInfo> infos = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing key becomes null through the null fallback. An element that isn't an
                // object makes getJSONObject throw, so one bad element makes the whole parse
                // return null.
                infos.add(new SimPhoneInfo(item.optString("simId", null), item.optString("phone", null)));
            }
            return new PhoneInfoHolder(infos);
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        JSONArray array = new JSONArray();
        try {
            for (SimPhoneInfo info : phoneInfos) {
                // Putting a null value leaves that key out, so an entry with a null phone is
                // written as {"simId":"1"} and is read back with phone null.
                array.put(new JSONObject().put("simId", info.simId).put("phone", info.phoneNumber));
            }
        } catch (JSONException e) {
            // The keys are fixed strings and the values are strings or null, so the checked
            // exception is rethrown unchecked rather than returning partial JSON.
            throw new IllegalStateException(e);
        }
        return array.toString();
    }
}
