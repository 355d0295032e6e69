package com.miui.cloudservice.miprofile.schema;

/**
 * Gson-mapped organization entry; the field names must match the JSON keys.
 */
public class MiProfileOrganizationSchema {
    // For Gson compatibility, do not rename
    public String company;
    public String type;
    public String title;
}
