/*
 * Asks the backup content provider whether cloud backup is on for an account, and builds the
 * intent that opens the backup detail screen.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.miui.cloudservice.model.account.BackupStatus;

public class CloudBackupUtils {
    private static final Uri mUriCloudBackUp = Uri.parse("content://com.miui.cloudbackup/cloud_backup_info");

    public static Intent prepareIntent(String posTag) {
        // Setting the package means only that package can resolve the action; the tag travels as
        // an extra.
        Intent intent = new Intent("com.miui.cloudbackup.ui.CloudBackupDetailActivity").setPackage("com.miui.cloudbackup");
        intent.putExtra("dataProtectionPosTag", posTag);
        return intent;
    }

    static boolean isBackupStatusOpen(Context context, Account account) {
        return getBackupStatusType(context, account) == 0;
    }

    public static BackupStatus getBackupStatus(Context context, Account account) {
        int backupStatusType = getBackupStatusType(context, account);
        // In the nested ternary, any code that is neither 0 nor 1 becomes STATUS_LOAD_FAILED.
        return backupStatusType != 0 ? backupStatusType != 1 ? BackupStatus.STATUS_LOAD_FAILED : BackupStatus.STATUS_CLOSE : BackupStatus.STATUS_OPEN;
    }

    // 0 = open, 1 = closed, 2 = unknown / failed to load
    private static int getBackupStatusType(Context context, Account account) {
        if (context == null || account == null) {
            return 2;
        }
        Cursor cursor = null;
        try {
            // Only the first column of the first matching row is read: a positive value means
            // open, and zero or below means closed.
            cursor = context.getApplicationContext().getContentResolver().query(mUriCloudBackUp, null, "account_name=?", new String[]{account.name}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) <= 0 ? 1 : 0;
            }
            // A null cursor or no matching row reports as unknown. The finally block closes the
            // cursor on every return path and on an exception while reading.
            return 2;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
