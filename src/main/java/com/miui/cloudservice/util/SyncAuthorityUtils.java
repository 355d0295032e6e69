/*
 * Holds two process-wide caches built on first use. One maps each sync authority to the plural
 * resource that describes its pending (dirty) item count; the other lists the authorities that
 * pass the basic, Wi-Fi and installed filters. Both use double-checked locking on the class with
 * volatile fields, so each is built once and then shared.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;
import android.util.ArrayMap;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sharing.SyncFilters;

import java.util.ArrayList;
import java.util.List;

import app.sync.util.ProviderFilters;
import miui.os.Build;

public class SyncAuthorityUtils {
    private static volatile ArrayMap<String, Integer> sDirtyCounts;

    private static volatile List<String> sSyncAuthorities;

    /**
     * The account and context of the first call decide the cached list; later calls return it
     * whatever their arguments.
     */
    public static List<String> getSyncAuthorities(Context context, Account account) {
        if (sSyncAuthorities == null) {
            synchronized (SyncAuthorityUtils.class) {
                if (sSyncAuthorities == null) {
                    List<String> authorities =
                            new ArrayList<>(getDirtyCounts(context).keySet());
                    ProviderFilters filters = new ProviderFilters(context, account, authorities);
                    filters.addFilter(ProviderFilters.BASIC_FILTER);
                    filters.addFilter(SyncFilters.wifiFilter);
                    filters.addFilter(SyncFilters.installedFilter);
                    sSyncAuthorities = filters.getAuthorities();
                }
            }
        }
        return sSyncAuthorities;
    }

    private static ArrayMap<String, Integer> buildDirtyCounts(Context context) {
        ArrayMap<String, Integer> dirtyCounts = new ArrayMap<>();
        dirtyCounts.put("com.android.contacts", R.plurals.dirty_contacts_count);
        dirtyCounts.put("sms", R.plurals.dirty_mms_count);
        dirtyCounts.put("com.miui.gallery.cloud.provider", R.plurals.dirty_image_count);
        dirtyCounts.put("call_log", R.plurals.dirty_callog_count);
        // Chooses between two plural resources by notes version.
        dirtyCounts.put("notes",
                UiUtils.pickResIdForNoteVersion(context, R.plurals.dirty_note_count,
                        R.plurals.dirty_note_count_v2));
        // International builds use one Wi-Fi wording, and other builds use the China-specific one.
        dirtyCounts.put("wifi", Build.IS_INTERNATIONAL_BUILD ? R.plurals.dirty_wlan_count : R.plurals.dirty_wlan_count_china);
        dirtyCounts.put("records", R.plurals.dirty_recorder_count);
        dirtyCounts.put("com.miui.browser", R.plurals.dirty_browser_count);
        // Both browser authorities share one plural resource.
        dirtyCounts.put("com.miui.browser.global", R.plurals.dirty_browser_count);
        dirtyCounts.put("com.miui.player", R.plurals.dirty_music_count);
        dirtyCounts.put("com.android.calendar", R.plurals.dirty_calendar_count);
        dirtyCounts.put("antispam", R.plurals.dirty_blocklist_count);
        dirtyCounts.put("personal_assistant", R.plurals.dirty_personalAssistant_count);
        dirtyCounts.put("miui.phrase", R.plurals.dirty_phrase_count);

        return dirtyCounts;
    }

    public static ArrayMap<String, Integer> getDirtyCounts(Context context) {
        if (sDirtyCounts == null) {
            synchronized (SyncAuthorityUtils.class) {
                if (sDirtyCounts == null) {
                    sDirtyCounts = buildDirtyCounts(context);
                }
            }
        }

        // The cached map itself is returned, so a change made by one caller is seen by every later
        // caller.
        return sDirtyCounts;
    }
}
