/*
 * Holds static tables of runtime permissions: a default list, and a map from sync authority to the
 * read/write pair that authority needs. Gallery, notes and the player share the storage pair.
 * Lookups go through getPermissionOfAuthority, which returns null for authorities with no entry,
 * such as "wifi".
 */
package com.miui.cloudservice.model;

import android.util.ArrayMap;

public class RuntimePermissionsModel {

    /**
     * Contains every permission used in the map, plus READ_PHONE_STATE, which no authority entry
     * uses.
     */
    public static final String[] DEFAULT_RUNTIME_PERMISSIONS = new String[] {"android.permission.READ_PHONE_STATE",
        "android.permission.READ_SMS", "android.permission.WRITE_SMS", "android.permission.READ_CONTACTS",
        "android.permission.WRITE_CONTACTS", "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR",
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"};

    /**
     * The ArrayMap is filled only in the static initializer; later writes from other threads would
     * need outside locking.
     */
    public static final ArrayMap<String, String[]> AUTHORITY_PERMISSIONS_MAP = new ArrayMap<>();
    static {
        AUTHORITY_PERMISSIONS_MAP.put("com.android.calendar",
            new String[] {"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"});
        AUTHORITY_PERMISSIONS_MAP.put("call_log",
            new String[] {"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"});
        AUTHORITY_PERMISSIONS_MAP.put("com.android.contacts",
            new String[] {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"});
        AUTHORITY_PERMISSIONS_MAP.put("sms",
            new String[] {"android.permission.READ_SMS", "android.permission.WRITE_SMS"});
        AUTHORITY_PERMISSIONS_MAP.put("com.miui.gallery.cloud.provider",
            new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
        AUTHORITY_PERMISSIONS_MAP.put("notes",
            new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
        AUTHORITY_PERMISSIONS_MAP.put("com.miui.player",
            new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    public static String[] getPermissionOfAuthority(String authority) {
        // Returns the stored array itself, so a caller that edits it changes the shared table.
        return AUTHORITY_PERMISSIONS_MAP.get(authority);
    }

}
