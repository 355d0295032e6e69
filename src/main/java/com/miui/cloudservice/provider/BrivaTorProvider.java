/*
 * Serves a small set of content URIs under the com.miui.brivator authority. Most of them read or
 * write flags kept through CloudServicePrefs. Only the sync_pause path is backed by a table, the
 * pause_sync table of BrivaTorDatabaseHelper. Callers pass parameters by position in selectionArgs
 * for queries and in ContentValues for insert and update. Answers come back as MatrixCursors of
 * one row or none. The banner flag lives only in a field of the provider instance, while battery,
 * backup, sync-result and pause-except values persist in preferences keyed by account name or
 * authority.
 */
package com.miui.cloudservice.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.contacts.ContactCloudSettings;
import com.miui.cloudservice.sync.SyncResumeReceiver;
import com.miui.cloudservice.util.CloudServicePrefs;
import com.miui.cloudservice.util.SyncAuthorityUtils;
import com.miui.cloudservice.util.DbUtils;
import com.miui.cloudservice.util.SmsMmsSyncSettingUtils;

import miui.cloud.sync.SyncInfoHelper;
import miui.cloud.sync.SyncInfoUnavailableException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class BrivaTorProvider extends ContentProvider {
    private static final Uri baseUri = Uri.parse("content://com.miui.brivator");
    public static final Uri bannerUri = baseUri.buildUpon().appendPath("banner").build();
    public static final Uri batteryUri = baseUri.buildUpon().appendPath("battery").build();
    public static final Uri cloudBackupInfoUri = baseUri.buildUpon().appendPath("cloud_backup_info").build();
    public static final Uri preferenceUri = baseUri.buildUpon().appendPath("preference").build();
    public static final Uri syncPauseExceptUri = baseUri.buildUpon().appendPath("sync_pause_except").build();
    public static final Uri syncPauseUri = baseUri.buildUpon().appendPath("sync_pause").build();
    public static final Uri syncResultUri = baseUri.buildUpon().appendPath("sync_result").build();
    public static final Uri syncSettingsUri = baseUri.buildUpon().appendPath("sync_settings").build();
    public static final Uri syncedDataUri = baseUri.buildUpon().appendPath("synced_data").build();
    /**
     * Codes 1, 4, 5, 6, 7, 10, 11, 12, 15 and 16 are the only ones registered; any other URI
     * matches -1, the root code given here, which every method below treats as unsupported.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);
    /**
     * Account-name prefix for backup preference keys, taken from the last update on
     * cloud_backup_info.
     */
    private String accountName;
    private int batteryLow;
    private int cloudBackupFlag;
    private int cloudBackupNoRestore;
    private int cloudBackupOpen;
    private long cloudBackupTime;
    private String cloudBackupTaskState;
    private BrivaTorDatabaseHelper databaseHelper;
    /**
     * Banner flag, 1 or 0; it is kept only in memory, so it reads 0 again whenever a new provider
     * instance is created.
     */
    private int isBannerShown;

    static {
        uriMatcher.addURI("com.miui.brivator", "banner", 1);
        uriMatcher.addURI("com.miui.brivator", "cloud_backup_info", 4);
        uriMatcher.addURI("com.miui.brivator", "battery", 5);
        uriMatcher.addURI("com.miui.brivator", "synced_data", 6);
        uriMatcher.addURI("com.miui.brivator", "sync_pause", 7);
        uriMatcher.addURI("com.miui.brivator", "preference", 10);
        uriMatcher.addURI("com.miui.brivator", "sync_pause_except", 11);
        uriMatcher.addURI("com.miui.brivator", "sync_result", 12);
        uriMatcher.addURI("com.miui.brivator", "sync_settings", 15);
        uriMatcher.addURI("com.miui.brivator", "status_info", 16);
    }

    public boolean onCreate() {
        // Only fetches the shared helper; no table is touched here.
        this.databaseHelper = BrivaTorDatabaseHelper.getInstance(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The branches for codes 4, 10, 11, 12 and 15 read their parameters by position from
        // selectionArgs; selection is ignored everywhere except the pause_sync query.
        int match = uriMatcher.match(uri);
        if (match == 1) {
            Log.v("BrivaTorProvider", "query banner");
            MatrixCursor bannerCursor = new MatrixCursor(new String[]{"is_show"}, 1);
            bannerCursor.addRow(new Object[]{this.isBannerShown});
            return bannerCursor;
        } else if (match == 4) {
            MatrixCursor backupCursor = new MatrixCursor(new String[]{"is_open", "cloud_backup_time", "cloud_backup_task_state", "cloud_backup_flag", "cloud_backup_no_restore"}, 1);
            // selectionArgs[0] is the account name used as the key prefix, matching the
            // accountName written by update; for account "u1" this reads "u1_state", "u1_time",
            // "u1_task", "u1_flag" and "u1_no_restore". is_open defaults to 0, and flag and
            // no_restore default to -1, when they were never written.
            int backupOpen = CloudServicePrefs.getInt(getContext(), selectionArgs[0] + "_state", 0);
            Log.v("BrivaTorProvider", "query cloud backup state, is open " + backupOpen);
            // The defaults for time and task state come from the Xiaomi account's user data, so a
            // stored preference overrides the account value; the fallback is still computed on
            // every query, because Java evaluates the argument first.
            long backupTime = CloudServicePrefs.getLong(getContext(), selectionArgs[0] + "_time", getCloudBackupTime());
            String backupTaskState = CloudServicePrefs.getString(getContext(), selectionArgs[0] + "_task", getCloudTaskState());
            int backupFlag = CloudServicePrefs.getInt(getContext(), selectionArgs[0] + "_flag", -1);
            int backupNoRestore = CloudServicePrefs.getInt(getContext(), selectionArgs[0] + "_no_restore", -1);
            backupCursor.addRow(new Object[]{backupOpen, backupTime, backupTaskState, backupFlag, backupNoRestore});
            return backupCursor;
        } else if (match == 5) {
            Log.v("BrivaTorProvider", "query battery info");
            // Reloads the stored flag instead of trusting the field, so the value survives a new
            // provider instance.
            this.batteryLow = CloudServicePrefs.getInt(getContext(), "pref_battery_is_low", 0);
            MatrixCursor batteryCursor = new MatrixCursor(new String[]{"is_low"}, 1);
            batteryCursor.addRow(new Object[]{this.batteryLow});
            return batteryCursor;
        } else if (match == 6) {
            Log.v("BrivaTorProvider", "query has synced data");
            MatrixCursor syncedDataCursor = new MatrixCursor(new String[]{"has_synced_data"}, 1);
            Context context = getContext();
            Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
            // Short-circuits: without a Xiaomi account the synced-data scan is skipped and 0 is
            // returned.
            boolean hasSyncedData = xiaomiAccount != null && hasSyncedAuthority(context, xiaomiAccount);
            syncedDataCursor.addRow(new Object[]{hasSyncedData ? 1 : 0});
            return syncedDataCursor;
        } else if (match == 7) {
            Log.d("BrivaTorProvider", "query sync pause");
            // The only branch that hands projection, selection and sort order straight to SQLite,
            // so the caller gets a cursor over the pause_sync table itself.
            return this.databaseHelper.getReadableDatabase().query("pause_sync", projection, selection, selectionArgs, null, null, sortOrder);
        } else if (match == 10) {
            Log.d("BrivaTorProvider", "query preference");
            MatrixCursor preferenceCursor = new MatrixCursor(new String[]{"param_preference_value"}, 1);
            // selectionArgs must hold key, default value and type name in that order; {"k",
            // "true", "Boolean"} returns 1 while "k" is unset.
            String key = selectionArgs[0];
            String defaultValue = selectionArgs[1];
            String type = selectionArgs[2];
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Only the "Boolean" type adds a row; any other type yields a cursor with the column
            // but no rows.
            if ("Boolean".equals(type)) {
                preferenceCursor.addRow(new Object[]{defaultSharedPreferences.getBoolean(key, Boolean.parseBoolean(defaultValue)) ? 1 : 0});
            }
            return preferenceCursor;
        } else if (match == 11) {
            Log.d("BrivaTorProvider", "query sync pause except");
            MatrixCursor pauseExceptCursor = new MatrixCursor(new String[]{"param_is_sync_pause_except"}, 1);
            String authority = selectionArgs[0];
            // The except list is one comma-joined string; with nothing stored, split gives a
            // single empty element, which matches no non-empty authority.
            String[] exceptedAuthorities = CloudServicePrefs.getString(getContext(), "pref_sync_pause_except", "").split(",");
            boolean isExcepted = false;
            for (String exceptedAuthority : exceptedAuthorities) {
                if (TextUtils.equals(exceptedAuthority, authority)) {
                    isExcepted = true;
                }
            }
            // An authority that is not listed gets an empty cursor rather than a 0 row, so callers
            // must read "no rows" as false.
            if (isExcepted) {
                pauseExceptCursor.addRow(new Object[]{isExcepted ? 1 : 0});
            }
            return pauseExceptCursor;
        } else if (match != 12) {
            if (match != 15) {
                if (match == 16) {
                    // Stays null, so the method returns null, when no Xiaomi account exists.
                    MatrixCursor statusCursor = null;
                    Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(getContext());
                    if (xiaomiAccount != null) {
                        // The quota text is passed through as stored in the account's user data,
                        // possibly null, next to the account name as user id.
                        String userData = AccountManager.get(getContext()).getUserData(xiaomiAccount, "extra_brivator_status_info_quota");
                        String name = xiaomiAccount.name;
                        statusCursor = new MatrixCursor(new String[]{"column_status_info", "column_status_info_user_id"}, 1);
                        statusCursor.addRow(new String[]{userData, name});
                    }
                    return statusCursor;
                }
            } else {
                Log.d("BrivaTorProvider", "query sync setting (sync on wifi only?)");
                String authority = selectionArgs[0];
                String settingKey = selectionArgs[1];
                boolean wifiOnly = false;
                // Only two pairs are recognised: contacts with contact_photo_wifi_only and sms
                // with sms_mms_wifi_only; any other authority or key reports 0.
                if ("com.android.contacts".equals(authority)) {
                    if ("contact_photo_wifi_only".equals(settingKey)) {
                        wifiOnly = ContactCloudSettings.isContactPhotoWifiOnly(getContext());
                    }
                } else if ("sms".equals(authority)) {
                    if ("sms_mms_wifi_only".equals(settingKey)) {
                        wifiOnly = SmsMmsSyncSettingUtils.isOnlySyncMmsOnWifiOn(getContext());
                    }
                }
                MatrixCursor settingCursor = new MatrixCursor(new String[]{"value"}, 1);
                settingCursor.addRow(new Object[]{wifiOnly ? 1 : 0});
                return settingCursor;
            }
            // Reached only for URIs that match none of the codes handled above.
            return null;
        } else {
            Log.d("BrivaTorProvider", "query sync result");
            // The key is "pref_sync_result_authority_" plus the authority in selectionArgs[0]; -1
            // is reported when insert or update never stored a code for it.
            int code = CloudServicePrefs.getInt(getContext(), "pref_sync_result_authority_" + selectionArgs[0], -1);
            MatrixCursor resultCursor = new MatrixCursor(new String[]{"code"}, 1);
            resultCursor.addRow(new Object[]{code});
            return resultCursor;
        }
    }

    public String getType(Uri uri) {
        // The match result is discarded and every URI gets a null type.
        uriMatcher.match(uri);
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        if (match == 1) {
            // Banner, cloud_backup_info and battery accept inserts but store nothing; they are
            // written through update.
            return null;
        }
        if (match == 7) {
            Log.d("BrivaTorProvider", "insert sync pause: " + values.toString());
            // The row is written before the broadcast is sent, so the table already holds it when
            // the intent built with "alarm" goes out.
            DbUtils.insert(this.databaseHelper.getWritableDatabase(), "pause_sync", null, values);
            getContext().sendBroadcast(SyncResumeReceiver.createIntent(getContext(), "alarm"));
            return null;
        }
        if (match == 4 || match == 5) {
            return null;
        }
        if (match != 11) {
            if (match != 12) {
                return null;
            }
            Log.d("BrivaTorProvider", "insert sync result");
            String authority = values.getAsString("authority");
            // The "code" value is required: a missing key gives null, and unboxing null into int
            // throws.
            int code = values.getAsInteger("code");
            // Uses the same key scheme as the sync_result query, so the latest insert or update
            // for an authority replaces its earlier code.
            CloudServicePrefs.setInt(getContext(), "pref_sync_result_authority_" + authority, code);
            return null;
        } else {
            Log.d("BrivaTorProvider", "insert sync pause except: " + values.toString());
            String authority = values.getAsString("authority");
            // An empty or missing authority leaves the list unchanged.
            if (!TextUtils.isEmpty(authority)) {
                String[] exceptedAuthorities = CloudServicePrefs.getString(getContext(), "pref_sync_pause_except", "").split(",");
                boolean alreadyExcepted = false;
                for (String exceptedAuthority : exceptedAuthorities) {
                    if (TextUtils.equals(exceptedAuthority, authority)) {
                        alreadyExcepted = true;
                    }
                }
                // Only new authorities are appended, by rebuilding the string as every old element
                // plus a comma, then the new one; starting from nothing, adding "sms" stores
                // ",sms", and adding "contacts" next stores ",sms,contacts".
                if (!alreadyExcepted) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String exceptedAuthority : exceptedAuthorities) {
                        stringBuffer.append(exceptedAuthority + ",");
                    }
                    stringBuffer.append(authority);
                    CloudServicePrefs.setString(getContext(), "pref_sync_pause_except", stringBuffer.toString());
                }
            }
            return null;
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        if (match == 1) {
            return 0;
        }
        if (match == 4) {
            Log.d("BrivaTorProvider", "delete cloudbackup state info");
            // Removes only the "_state" key for the account in selectionArgs[0]; time, task, flag
            // and no_restore stay, and a later query reports is_open as 0.
            CloudServicePrefs.remove(getContext(), selectionArgs[0] + "_state");
            return 0;
        } else if (match == 11) {
            Log.d("BrivaTorProvider", "remove sync pause except");
            // Drops the whole except list at once; single authorities cannot be removed through
            // this path.
            CloudServicePrefs.remove(getContext(), "pref_sync_pause_except");
            return 0;
        } else if (match != 7) {
            // Non-table paths report 0 removed rows, even when a key was removed.
            return 0;
        } else {
            Log.d("BrivaTorProvider", "delete sync pause");
            // Only this branch returns a real count, passed through from DbUtils.delete.
            return DbUtils.delete(this.databaseHelper.getWritableDatabase(), "pause_sync", selection, selectionArgs);
        }
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                Boolean isShow = values.getAsBoolean("is_show");
                // A missing or null is_show clears the banner flag instead of leaving it
                // unchanged.
                this.isBannerShown = (isShow != null && isShow) ? 1 : 0;
                // Observers of the banner URI are told to re-query; false keeps the change from
                // requesting a network sync.
                getContext().getContentResolver().notifyChange(uri, null, false);
                return 0;
            case 4:
                // Every call resets the prefix from account_name, and all keys below are written
                // under it; each of the five values is written only when present, so one update
                // can change a single field.
                this.accountName = values.getAsString("account_name");
                if (values.containsKey("is_open")) {
                    Boolean isOpen = values.getAsBoolean("is_open");
                    this.cloudBackupOpen = isOpen ? 1 : 0;
                    CloudServicePrefs.setInt(getContext(), this.accountName + "_state", this.cloudBackupOpen);
                    Log.v("BrivaTorProvider", "save cloud backup state open ? " + isOpen);
                } else {
                    Log.v("BrivaTorProvider", "cloud backup state open not edited");
                }
                if (values.containsKey("cloud_backup_time")) {
                    // These preferences are the ones the cloud_backup_info query reads before
                    // falling back to the account's user data.
                    CloudServicePrefs.setLong(getContext(), this.accountName + "_time", values.getAsLong("cloud_backup_time"));
                }
                if (values.containsKey("cloud_backup_task_state")) {
                    CloudServicePrefs.setString(getContext(), this.accountName + "_task", values.getAsString("cloud_backup_task_state"));
                }
                if (values.containsKey("cloud_backup_flag")) {
                    CloudServicePrefs.setInt(getContext(), this.accountName + "_flag", values.getAsInteger("cloud_backup_flag"));
                }
                if (values.containsKey("cloud_backup_no_restore")) {
                    CloudServicePrefs.setInt(getContext(), this.accountName + "_no_restore", values.getAsInteger("cloud_backup_no_restore"));
                }
                return 0;
            case 5:
                // Without is_low nothing changes and no notification goes out; with it, the flag
                // is both stored and cached in the field.
                if (values.containsKey("is_low")) {
                    Boolean isLow = values.getAsBoolean("is_low");
                    this.batteryLow = (isLow != null && isLow) ? 1 : 0;
                    Context context = getContext();
                    CloudServicePrefs.setInt(context, "pref_battery_is_low", this.batteryLow);
                    context.getContentResolver().notifyChange(uri, null, false);
                }
                return 0;
            case 7:
                Log.d("BrivaTorProvider", "update sync pause: " + values.toString());
                // Returns the affected row count from DbUtils.update; every other branch of update
                // returns 0.
                return DbUtils.update(this.databaseHelper.getWritableDatabase(), "pause_sync", values, selection, selectionArgs);
            case 10:
                Log.d("BrivaTorProvider", "update preference");
                String key = values.getAsString("param_preference_key");
                String value = values.getAsString("param_preference_value");
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                // The value is always stored as a boolean: Boolean.parseBoolean gives true only
                // for "true" in any case, so "yes" or null becomes false. It can be read back
                // through the preference query with type "Boolean".
                edit.putBoolean(key, Boolean.parseBoolean(value));
                edit.apply();
                return 0;
            case 11:
                // sync_pause_except has no update; its list changes only through insert and
                // delete.
                break;
            case 12:
                Log.d("BrivaTorProvider", "update sync result");
                String authority = values.getAsString("authority");
                int code = values.getAsInteger("code");
                // Performs the same write as insert on sync_result.
                CloudServicePrefs.setInt(getContext(), "pref_sync_result_authority_" + authority, code);
                break;
            default:
                return 0;
        }
        return 0;
    }

    /**
     * Reads the "backuptime" user data of the Xiaomi account; returns 0 when there is no account
     * or no value, and a non-numeric value makes Long.parseLong throw.
     */
    public long getCloudBackupTime() {
        Context context = getContext();
        String backupTime = null;
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount != null) {
            backupTime = ((AccountManager) getContext().getSystemService(Context.ACCOUNT_SERVICE)).getUserData(xiaomiAccount, "backuptime");
        }
        return backupTime == null ? 0 : Long.parseLong(backupTime);
    }

    /**
     * Returns the account's "cloud_task_state" user data, or null when there is no account or no
     * value; the backup query uses it as the default for the "_task" key.
     */
    public String getCloudTaskState() {
        Context context = getContext();
        String taskState = null;
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount != null) {
            taskState = ((AccountManager) getContext().getSystemService(Context.ACCOUNT_SERVICE)).getUserData(xiaomiAccount, "cloud_task_state");
        }
        return taskState;
    }

    /**
     * Returns true at the first authority whose synced-data count is above 0; an authority whose
     * info is unavailable is logged and skipped, so failures alone lead to false.
     */
    private boolean hasSyncedAuthority(Context context, Account account) {
        for (String authority : SyncAuthorityUtils.getSyncAuthorities(context, account)) {
            try {
                if (SyncInfoHelper.getSyncedDataCount(context, authority) > 0) {
                    XLogger.debug("BrivaTorProvider", "hasSyncedAuthority():return true");
                    return true;
                }
            } catch (SyncInfoUnavailableException e) {
                XLogger.error("BrivaTorProvider", "hasSyncedAuthority()", e);
            }
        }
        XLogger.debug("BrivaTorProvider", "hasSyncedAuthority():return false");
        return false;
    }
}
