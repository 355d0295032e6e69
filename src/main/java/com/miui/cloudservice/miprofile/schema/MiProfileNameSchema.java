/*
 * Holds the parts of a person's name, with phonetic variants, as plain fields that Gson fills from
 * JSON.
 */
package com.miui.cloudservice.miprofile.schema;

public class MiProfileNameSchema {
    // For Gson compatibility, do not rename
    public String formatted;
    public String prefix;
    public String givenName;
    public String middleName;
    public String familyName;
    public String suffix;
    public String phoneticGivenName;
    public String phoneticMiddleName;
    public String phoneticFamilyName;
}
