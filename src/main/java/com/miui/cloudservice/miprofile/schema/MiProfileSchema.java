/*
 * Holds a contact profile as Gson-mapped fields: names, phone numbers, emails, addresses and other
 * lists. It also carries sourceId and miProfileNickName, which the relation and message parsers
 * set after parsing. The class parses from and writes back to JSON, lists the normalised verified
 * numbers, and gives a short log form that leaves out most personal fields.
 */
package com.miui.cloudservice.miprofile.schema;

import com.google.gson.Gson;
import miui.cloud.common.XLogger;

import java.util.ArrayList;
import java.util.List;

import miui.provider.MiProfileResult;

public class MiProfileSchema {
    private static final String TAG = "MiProfileSchema";

    private static final Gson sGson = new Gson();

    // Internal use only
    public String sourceId;

    // For Gson compatibility, do not rename
    public String miProfileNickName;
    public String nickName;
    public boolean accepted;

    public String lunar;
    public List<MiProfileNumberSchema> phoneNumbers;
    public List<MiProfileItemSchema> emails;
    public List<MiProfileItemSchema> ims;

    public List<MiProfileOrganizationSchema> organizations;
    public List<MiProfileAddressSchema> addresses;
    public List<MiProfileItemSchema> events;
    public List<MiProfileItemSchema> sipPhones;
    public List<MiProfileItemSchema> photos;

    public MiProfileNameSchema name;

    public List<MiProfileItemSchema> urls;

    /**
     * Returns an empty list, never null, when phoneNumbers is missing. Otherwise it keeps only the
     * entries marked verified, normalised by MiProfileResult.normalizeNumber, in their original
     * order, so the result can be shorter than phoneNumbers.
     */
    public List<String> getVerifiedNumbers() {
        ArrayList<String> numbers = null;
        if(phoneNumbers == null) {
            XLogger.error(TAG, "getVerifiedNumbers(): no phone numbers!");
            numbers = new ArrayList<String>(0);
        } else {
            numbers = new ArrayList<String>(phoneNumbers.size());
            for(MiProfileNumberSchema number : phoneNumbers) {
                if(number.verified) {
                    numbers.add(MiProfileResult.normalizeNumber(number.value));
                }
            }
        }
        return numbers;
    }

    /**
     * Logs malformed JSON and returns null.
     */
    public static MiProfileSchema fromJson(String json) {
        MiProfileSchema profile = null;
        try {
            profile = sGson.fromJson(json, MiProfileSchema.class);
        } catch (Exception e) {
            XLogger.error(TAG, "fromJson(): exception", e);
        }
        return profile;
    }

    public String toJson() {
        return sGson.toJson(this);
    }

    /**
     * Reports the count of phone numbers and the length of the nickname, not their values. Photos
     * are written out in full as JSON.
     */
    public String toLogString() {
        StringBuilder log = new StringBuilder();
        log.append("sourceId=").append(sourceId);
        log.append(", accepted=").append(accepted);
        if(phoneNumbers != null) {
            log.append(", numbers=").append(phoneNumbers.size());
        }
        if(photos != null) {
            log.append(", photos=").append(sGson.toJson(photos));
        }
        if(miProfileNickName != null) {
            log.append(", miProfileNickName length=").append(miProfileNickName.length());
        }
        return log.toString();
    }
}
