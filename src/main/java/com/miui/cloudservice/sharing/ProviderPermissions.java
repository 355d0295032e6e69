/*
 * Supplies the runtime permission names that the sharing feature asks for. On non-tablet builds,
 * getPermissions returns the full fixed list. On tablets, it builds a set once from device checks
 * (find-device support, contacts app present, voice capability) and keeps that set in a static
 * cache for later calls. A separate static map gives the read/write permissions tied to each sync
 * provider name, which getProviderPermissions looks up.
 */
package com.miui.cloudservice.sharing;

import android.Manifest;
import android.content.Context;
import android.util.ArrayMap;

import com.miui.cloudservice.util.TelephonyUtils;

import app.sync.util.FindDeviceSupport;

import java.util.HashSet;
import java.util.Set;

import miui.os.Build;

public class ProviderPermissions {
    /**
     * Cache filled on the first tablet call. Five entries are always added, so the set is never
     * empty afterwards and is not rebuilt, even if the device checks would later give different
     * answers.
     */
    private static final Set<String> grantedPermissions = new HashSet<>();
    private static final String[] defaultPermissions = new String[]{
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_SMS,
        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG
    };

    public static String[] getPermissions(Context context) {
        if (!Build.IS_TABLET) {
            // All permissions.
            return defaultPermissions;
        }

        if (grantedPermissions.isEmpty()) {
            grantedPermissions.add(Manifest.permission.READ_PHONE_STATE);
            grantedPermissions.add(Manifest.permission.READ_CALENDAR);
            grantedPermissions.add(Manifest.permission.WRITE_CALENDAR);
            grantedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            grantedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Each optional group is added only when its device check passes. A phone-less tablet,
            // for example, gets no call log permissions.
            if (FindDeviceSupport.isSupported(context)) {
                grantedPermissions.add(Manifest.permission.READ_SMS);
            }
            if (TelephonyUtils.isContactsInstalled(context)) {
                grantedPermissions.add(Manifest.permission.READ_CONTACTS);
                grantedPermissions.add(Manifest.permission.WRITE_CONTACTS);
            }
            if (TelephonyUtils.isVoiceCapable(context)) {
                grantedPermissions.add(Manifest.permission.READ_CALL_LOG);
                grantedPermissions.add(Manifest.permission.WRITE_CALL_LOG);
            }
        }

        // The array is built from a HashSet, so the order of the returned permissions is not
        // fixed. The empty String[] argument lets toArray allocate an array of the right size.
        return grantedPermissions.toArray(new String[]{});
    }
    /**
     * Keyed by the same provider names used in SyncFilters. Providers without an entry, such as
     * "wifi" or "notes", have no permissions here.
     */
    public static final ArrayMap<String, String[]> providerPermissions;
    static {
        providerPermissions = new ArrayMap<>();
        providerPermissions.put("com.android.calendar", new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"});
        providerPermissions.put("call_log", new String[]{"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"});
        providerPermissions.put("com.android.contacts", new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"});
        providerPermissions.put("sms", new String[]{"android.permission.READ_SMS"});
    }

    /**
     * Returns null for any provider that has no entry in providerPermissions.
     */
    public static String[] getProviderPermissions(String provider){
        return providerPermissions.get(provider);
    }
}
