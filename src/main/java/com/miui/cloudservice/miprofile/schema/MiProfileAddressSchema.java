package com.miui.cloudservice.miprofile.schema;

/**
 * Gson-mapped postal address entry; the field names must match the JSON keys sent by the server.
 */
public class MiProfileAddressSchema {
    // For Gson compatibility, do not rename
    public String type;
    public String formatted;
    public String streetAddress;
}
