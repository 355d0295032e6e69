/*
 * Answers settings search queries with one row per cloud-service entry the device should show.
 * Each query rebuilds everything: loadEntries turns the account's provider filter authorities into
 * SearchEntry objects through a name-to-entry map, then appends fixed entries chosen by device
 * kind and whether cloud backup is installed. Each SearchEntry pairs a SearchInfo, read from a
 * string-array resource, with a SearchIntent describing the target action, package, class and
 * key-value extras. fillCursor writes both into a MatrixCursor. Nothing is cached between queries,
 * and the write operations change nothing.
 */
package com.miui.cloudservice.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.AccountStatusChecker;
import com.miui.cloudservice.util.DeviceManagementUtils;
import com.miui.cloudservice.util.DisplayUtils;
import com.miui.cloudservice.util.UiUtils;

import app.sync.util.ProviderFilters;
import app.sync.util.FindDeviceSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miui.os.Build;

public class SettingsSearchProvider extends ContentProvider {
    /**
     * Takes title, summary and keywords from positions 0, 1 and 2 of the array and ignores any
     * further elements; the icon id is kept as its decimal text, so an id of 42 becomes "42".
     */
    public static class SearchInfo {
        public final String iconResId;
        public final String keywords;
        public final String summaryOn;
        public final String title;

        public SearchInfo(String[] infoArray, int resId) {
            // A null array or one with fewer than three elements is rejected before any field is
            // read.
            if (infoArray == null || infoArray.length < 3) {
                throw new IllegalArgumentException("illegal infoArray");
            }
            this.title = infoArray[0];
            this.summaryOn = infoArray[1];
            this.iconResId = String.valueOf(resId);
            this.keywords = infoArray[2];
        }
    }

    /**
     * Describes the intent a search row launches; package, class and action are never null,
     * because the constructor turns a null into an empty string.
     */
    public static class SearchIntent {
        public final String action;
        public final String className;
        public final String[] extras;
        public final String packageName;

        /**
         * Action-only factories leave package and class empty, so the row names the action alone.
         */
        public static SearchIntent ofBackupDetail() {
            return new SearchIntent("com.miui.cloudbackup.ui.CloudBackupDetailActivity");
        }

        public static SearchIntent ofBackupManageSpace() {
            return new SearchIntent("com.miui.cloudbackup.ui.CloudBackupManageSpaceActivity.MANAGE_SPACE");
        }

        /**
         * The per-type factories go through proxyIntentForType, which names
         * SettingsSearchProxyActivity in com.miui.cloudservice as the explicit target.
         */
        public static SearchIntent ofCallLog() {
            return proxyIntentForType(4);
        }

        public static SearchIntent ofContacts() {
            return proxyIntentForType(1);
        }

        public static SearchIntent ofCloudBackupRestore() {
            return new SearchIntent("com.miui.cloudbackup.restore");
        }

        public static SearchIntent ofFindDevice() {
            return proxyIntentForType(8);
        }

        public static SearchIntent ofGallery() {
            return proxyIntentForType(3);
        }

        public static SearchIntent ofRecorder() {
            return proxyIntentForType(5);
        }

        public static SearchIntent ofRecycleBin() {
            return proxyIntentForType(6);
        }

        public static SearchIntent ofSms() {
            return proxyIntentForType(2);
        }

        public static SearchIntent ofSubscribeVip() {
            return proxyIntentForType(7);
        }

        public static SearchIntent ofBrivaTorMain() {
            return new SearchIntent("com.xiaomi.action.BRIVATOR_MAIN");
        }

        /**
         * Passes no extra pairs, so the extras hold only the source pair, e.g. toExtrasString
         * gives "source:settings_search".
         */
        private SearchIntent(String action) {
            this((String) null, (String) null, action);
        }

        /**
         * Maps a type id to a name stored under proxied_type, with the BRIVATOR_MAIN action and no
         * package or class. Ids 1 and 5 also exist in proxyIntentForType but give a different
         * intent here. Any id outside the listed cases throws IllegalArgumentException; for
         * example, 12 yields "proxied_type:securitycenter source:settings_search".
         */
        public static SearchIntent ofBrivaTorType(int typeId) {
            String typeName;
            switch (typeId) {
                case 1:
                    typeName = "contacts";
                    break;
                case 5:
                    typeName = "recorder";
                    break;
                case 9:
                    typeName = "note";
                    break;
                case 10:
                    typeName = "wlan";
                    break;
                case 11:
                    typeName = "browser";
                    break;
                case 12:
                    typeName = "securitycenter";
                    break;
                case 13:
                    typeName = "assit";
                    break;
                case 14:
                    typeName = "calender";
                    break;
                case 15:
                    typeName = "comexpre";
                    break;
                case 16:
                    typeName = "music";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown proxy type " + typeId);
            }
            return new SearchIntent(null, null, "com.xiaomi.action.BRIVATOR_MAIN", "proxied_type", typeName);
        }

        /**
         * Accepts ids 1 to 8 and throws for any other; for example, 4 gives package
         * com.miui.cloudservice, the proxy activity class, an empty action and extras
         * "proxied_type:call_log source:settings_search".
         */
        public static SearchIntent proxyIntentForType(int typeId) {
            String proxyTypeString;
            switch (typeId) {
                case 1:
                    proxyTypeString = "contacts";
                    break;
                case 2:
                    proxyTypeString = "sms";
                    break;
                case 3:
                    proxyTypeString = "gallery";
                    break;
                case 4:
                    proxyTypeString = "call_log";
                    break;
                case 5:
                    proxyTypeString = "recorder";
                    break;
                case 6:
                    proxyTypeString = "recycle_bin";
                    break;
                case 7:
                    proxyTypeString = "subscribe_vip";
                    break;
                case 8:
                    proxyTypeString = "find_device";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown proxy type " + typeId);
            }
            return new SearchIntent("com.miui.cloudservice", "com.miui.cloudservice.ui.SettingsSearchProxyActivity", (String) null, "proxied_type", proxyTypeString);
        }

        // Writes the extras as space separated key:value pairs.
        public String toExtrasString() {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            int i = 0;
            // The loop walks the array in pairs. The length is always even, because the
            // constructor rejects odd input and appends one pair.
            // ["proxied_type","sms","source","settings_search"] becomes "proxied_type:sms
            // source:settings_search".
            while (i < this.extras.length / 2) {
                // The flag puts a space only between pairs, so the result has no leading or
                // trailing space.
                if (first) {
                    first = false;
                } else {
                    sb.append(' ');
                }
                sb.append(this.extras[i * 2]);
                sb.append(':');
                sb.append(this.extras[(i * 2) + 1]);
                i++;
            }
            return sb.toString();
        }

        /**
         * The varargs are read as alternating keys and values, so an odd count is rejected;
         * toExtrasString relies on this pairing.
         */
        private SearchIntent(String packageName, String className, String action, String... kvExtras) {
            if (kvExtras.length % 2 == 1) {
                throw new IllegalArgumentException("kvExtras must be pairs");
            }
            this.packageName = packageName == null ? "" : packageName;
            this.className = className == null ? "" : className;
            this.action = action == null ? "" : action;
            // Every intent carries the settings search source marker as its last pair.
            this.extras = new String[(kvExtras.length + 2)];
            // Caller pairs are copied first so the source pair always comes last; two caller pairs
            // give a six-element array.
            System.arraycopy(kvExtras, 0, this.extras, 0, kvExtras.length);
            this.extras[kvExtras.length] = "source";
            this.extras[kvExtras.length + 1] = "settings_search";
        }
    }

    /**
     * columnNames declares eleven columns, but fillCursor sets only eight, so summaryOff,
     * uriString and other stay null in every row.
     */
    public static class SearchEntry {
        public static final String[] columnNames = {"title", "summaryOn", "summaryOff", "keywords", "iconResId", "intentAction", "intentTargetPackage", "intentTargetClass", "uriString", "extras", "other"};
        public final SearchInfo info;
        public final SearchIntent intent;

        /**
         * The string array is read immediately, so a missing resource or a short array fails here
         * rather than when the row is written.
         */
        public SearchEntry(Resources res, int infoArrayResId, int iconDrawableId, SearchIntent intent) {
            this.info = new SearchInfo(res.getStringArray(infoArrayResId), iconDrawableId);
            this.intent = intent;
        }

        /**
         * Returns an empty list when the device is managed by others. Otherwise the map entries
         * come first, in the order getAuthorities returns them, followed by the fixed entries. An
         * authority with no map entry is skipped, and an authority listed twice adds the same
         * entry twice.
         */
        public static List<SearchEntry> loadEntries(Context context) {
            if (DeviceManagementUtils.isManagedByOthers(context)) {
                XLogger.logd("SettingsSearchProvider", "needHideCloudEntrance");
                return new ArrayList<>();
            }
            Map<String, SearchEntry> nameToEntry = buildEntryMap(context);
            // The filters are built for the current Xiaomi account and loaded, and the default
            // filter is added before the authority list is read.
            ProviderFilters providerFilters = new ProviderFilters(context, ExtraAccountManager.getXiaomiAccount(context));
            providerFilters.load();
            providerFilters.addFilter(ProviderFilters.DEFAULT_FILTER);
            List<String> names = providerFilters.getAuthorities();
            Resources res = context.getResources();
            List<SearchEntry> entries = new ArrayList<>();
            for (String name : names) {
                SearchEntry entry = nameToEntry.get(name);
                if (entry != null) {
                    entries.add(entry);
                }
            }
            // Phones get recycle bin, sync manage, VIP subscription and find-phone entries, with
            // VIP dropped on multi-display devices. Tablets get the _pad variants of three of
            // these and never the VIP entry.
            if (!Build.IS_TABLET) {
                entries.add(new SearchEntry(res, R.array.settings_search_recycle_bin, R.drawable.icon, SearchIntent.ofRecycleBin()));
                entries.add(new SearchEntry(res, R.array.settings_search_sync_manage, R.drawable.icon, SearchIntent.ofBrivaTorMain()));
                if (!DisplayUtils.isMultiDisplay()) {
                    entries.add(new SearchEntry(res, R.array.settings_search_subscribe_vip, R.drawable.icon, SearchIntent.ofSubscribeVip()));
                }
                entries.add(new SearchEntry(res, R.array.settings_search_find_phone, R.drawable.icon_finddevice, SearchIntent.ofFindDevice()));
            } else {
                entries.add(new SearchEntry(res, R.array.settings_search_recycle_bin_pad, R.drawable.icon, SearchIntent.ofRecycleBin()));
                entries.add(new SearchEntry(res, R.array.settings_search_sync_manage_pad, R.drawable.icon, SearchIntent.ofBrivaTorMain()));
                entries.add(new SearchEntry(res, R.array.settings_search_find_pad, R.drawable.icon_finddevice, SearchIntent.ofFindDevice()));
            }
            // The three backup entries appear only when cloud backup is installed, and always
            // after the other fixed entries.
            if (AccountStatusChecker.isCloudBackupInstalled(context)) {
                entries.add(new SearchEntry(res, R.array.settings_search_backup_setting, R.drawable.icon_cloud_backup, SearchIntent.ofBackupDetail()));
                entries.add(new SearchEntry(res, R.array.settings_search_backup_manage, R.drawable.icon_cloud_backup, SearchIntent.ofBackupManageSpace()));
                entries.add(new SearchEntry(res, R.array.settings_search_restore_device, R.drawable.icon_cloud_backup, SearchIntent.ofCloudBackupRestore()));
            }
            return entries;
        }

        /**
         * Builds a fresh map on every call, keyed by authority name. Some entries depend on build
         * and feature flags: the tablet flag picks the security array, the international flag
         * picks the WLAN array, and FindDeviceSupport decides whether contacts and records use the
         * proxy activity or BRIVATOR_MAIN.
         */
        private static Map<String, SearchEntry> buildEntryMap(Context context) {
            Map<String, SearchEntry> nameToEntry = new HashMap<>();
            Resources res = context.getResources();
            nameToEntry.put("antispam", new SearchEntry(res, Build.IS_TABLET ? R.array.settings_search_security_pad : R.array.settings_search_security, R.drawable.icon, SearchIntent.ofBrivaTorType(12)));
            // Both browser authorities map to equal entries, so whichever one the filters report
            // gives the same row.
            nameToEntry.put("com.miui.browser", new SearchEntry(res, R.array.settings_search_browser, R.drawable.icon, SearchIntent.ofBrivaTorType(11)));
            nameToEntry.put("com.miui.browser.global", new SearchEntry(res, R.array.settings_search_browser, R.drawable.icon, SearchIntent.ofBrivaTorType(11)));
            nameToEntry.put("com.android.calendar", new SearchEntry(res, R.array.settings_search_calendar, R.drawable.icon, SearchIntent.ofBrivaTorType(14)));
            nameToEntry.put("call_log", new SearchEntry(res, R.array.settings_search_dial, R.drawable.icon, SearchIntent.ofCallLog()));
            nameToEntry.put("com.android.contacts", new SearchEntry(res, R.array.settings_search_contacts, R.drawable.icon, FindDeviceSupport.isSupported() ? SearchIntent.ofContacts() : SearchIntent.ofBrivaTorType(1)));
            nameToEntry.put("com.miui.gallery.cloud.provider", new SearchEntry(res, R.array.settings_search_gallery, R.drawable.icon, SearchIntent.ofGallery()));
            nameToEntry.put("com.miui.player", new SearchEntry(res, R.array.settings_search_music, R.drawable.icon, SearchIntent.ofBrivaTorType(16)));
            // The notes entry picks one of two string arrays through UiUtils based on the context,
            // while its intent stays fixed.
            nameToEntry.put("notes", new SearchEntry(res, UiUtils.pickResIdForNoteVersion(context, R.array.settings_search_notes, R.array.settings_search_notes_v2), R.drawable.icon, SearchIntent.ofBrivaTorType(9)));
            nameToEntry.put("personal_assistant", new SearchEntry(res, R.array.settings_search_personal_assistant, R.drawable.icon, SearchIntent.ofBrivaTorType(13)));
            nameToEntry.put("miui.phrase", new SearchEntry(res, R.array.settings_search_phrase, R.drawable.icon, SearchIntent.ofBrivaTorType(15)));
            nameToEntry.put("sms", new SearchEntry(res, R.array.settings_search_sms, R.drawable.icon, SearchIntent.ofSms()));
            nameToEntry.put("records", new SearchEntry(res, R.array.settings_search_recorder, R.drawable.icon, FindDeviceSupport.isSupported() ? SearchIntent.ofRecorder() : SearchIntent.ofBrivaTorType(5)));
            nameToEntry.put("wifi", new SearchEntry(res, Build.IS_INTERNATIONAL_BUILD ? R.array.settings_search_wlan : R.array.settings_search_wlan_china, R.drawable.icon, SearchIntent.ofBrivaTorType(10)));
            return nameToEntry;
        }

        public void fillCursor(MatrixCursor cursor) {
            // Each value is set by column name on a new row, so the order of the add calls does
            // not matter.
            cursor.newRow().add("title", this.info.title).add("summaryOn", this.info.summaryOn).add("keywords", this.info.keywords).add("iconResId", this.info.iconResId).add("intentAction", this.intent.action).add("intentTargetPackage", this.intent.packageName).add("intentTargetClass", this.intent.className).add("extras", this.intent.toExtrasString());
        }
    }

    /**
     * Nothing needs setting up here, because query builds every entry on demand.
     */
    public boolean onCreate() {
        return true;
    }

    /**
     * The uri, projection, selection, arguments and sort order are all ignored; every call returns
     * every loaded entry with all eleven columns.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<SearchEntry> entries = SearchEntry.loadEntries(getContext());
        MatrixCursor cursor = new MatrixCursor(SearchEntry.columnNames);
        for (SearchEntry entry : entries) {
            entry.fillCursor(cursor);
        }
        return cursor;
    }

    /**
     * The provider is read-only: getType and insert return null, and delete and update report zero
     * rows.
     */
    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
