/*
 * Reports whether cloud backup is switched on for an account by querying the backup app's content
 * provider, and builds the intent that opens its detail page. queryCloudBackupStatus turns the
 * provider row into a code of 0, 1 or 2; isCloudBackupOpen compares that code to 0, and
 * getCloudBackupStatus maps it onto AccountStatus values.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.sync.util.PackageInfoUtil;
import com.miui.cloudservice.sharing.status.AccountStatus;

public class AccountStatusChecker {

    /**
     * Provider table queried by account name; the first returned column is read as the backup
     * switch.
     */
    private static final Uri CLOUD_BACKUP_INFO_URI = Uri.parse("content://com.miui.cloudbackup/cloud_backup_info");

    public static boolean isCloudBackupInstalled(Context context) {
        return PackageInfoUtil.isPackageInstalled(context, "com.miui.cloudbackup");
    }

    static boolean isCloudBackupOpen(Context context, Account account) {
        return queryCloudBackupStatus(context, account) == 0;
    }

    /**
     * query cloud backup status
     *
     * @return 0:open 1:close 2:failed
     */
    private static int queryCloudBackupStatus(Context context, Account account) {
        if (context == null || account == null) {
            // cannot get status
            return 2;
        }
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CLOUD_BACKUP_INFO_URI, null,
                    "account_name=?", new String[]{account.name}, null);
            // With no cursor or no matching row the method falls through to code 2, so an unknown
            // account reads as a load failure, not as closed.
            if (cursor != null && cursor.moveToFirst()) {
                // Any positive value means open: a stored 1 gives code 0, a stored 0 gives code 1.
                return cursor.getInt(0) > 0 ? 0 : 1;
            }
        } finally {
            // Runs on both the early return above and the fall-through, so the cursor is closed on
            // every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return 2;
    }

    public static Intent buildDetailIntent(String posTag) {
        // The explicit package means only the backup app can resolve this action; posTag travels
        // as an extra for the detail page.
        Intent intent = new Intent("com.miui.cloudbackup.ui.CloudBackupDetailActivity")
                .setPackage("com.miui.cloudbackup");
        intent.putExtra("dataProtectionPosTag", posTag);
        return intent;
    }

    public static AccountStatus getCloudBackupStatus(Context context, Account account) {
        int status = queryCloudBackupStatus(context, account);
        switch (status) {
            case 0:
                return AccountStatus.STATUS_OPEN;
            case 1:
                return AccountStatus.STATUS_CLOSE;
            case 2:
            // Code 2 and any unexpected code share the failure status.
            default:
                return AccountStatus.STATUS_LOAD_FAILED;
        }
    }
}
