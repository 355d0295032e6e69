package com.miui.cloudservice.miprofile.schema;

/**
 * Gson-mapped phone number; only entries with verified set are returned by getVerifiedNumbers.
 */
public class MiProfileNumberSchema {
    // For Gson compatibility, do not rename
    public boolean verified;
    public String type;
    public String value;
}
