/*
 * Writes contact group rows through a ContentResolver with the sync-adapter flag set, so the
 * provider does not mark them dirty for upload. insertGroup copies a whole SyncGroup.
 * insertTempGroup creates a hidden placeholder for a server id, and updateGroup can later fill it
 * in and clear its placeholder flags. deleteGroup removes a row by its local id.
 */
package com.miui.cloudservice.contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract.Groups;

public class GroupOperations {
    public static Uri insertGroup(ContentResolver resolver, SyncGroup group, Account account) {
        // Returns null and writes nothing when group or account is null; otherwise it returns the
        // provider's Uri for the new row.
        Uri result = null;
        if (group != null && account != null) {
            // modify uri
            Uri groupUri = ContactManagerUtils.addCallerIsSyncAdapterParameter(Groups.CONTENT_URI);
            ContentValues values = new ContentValues();
            values.put(Groups.ACCOUNT_NAME, account.name);
            values.put(Groups.ACCOUNT_TYPE, account.type);
            values.put(Groups.SOURCE_ID, group.getSourceId());
            values.put(Groups.SYNC1, group.getTag());
            values.put(Groups.SYSTEM_ID, group.getSystemId());
            values.put(Groups.GROUP_VISIBLE, group.isVisible());
            values.put(Groups.TITLE, group.getTitle());
            result = resolver.insert(groupUri, values);
        }
        return result;
    }

    public static long insertTempGroup(ContentResolver resolver, String serverId, Account account) {
        // The placeholder is invisible, auto-add and read-only until updateGroup sets both flags
        // back to 0. Returns 0 when either argument is null. A null Uri from insert makes parseId
        // throw.
        long result = 0;
        if (serverId != null && account != null) {
            // modify uri
            Uri groupUri = ContactManagerUtils.addCallerIsSyncAdapterParameter(Groups.CONTENT_URI);
            ContentValues values = new ContentValues();
            values.put(Groups.ACCOUNT_NAME, account.name);
            values.put(Groups.ACCOUNT_TYPE, account.type);
            values.put(Groups.SOURCE_ID, serverId);
            values.put(Groups.GROUP_VISIBLE, false);
            values.put(Groups.AUTO_ADD, 1);
            values.put(Groups.GROUP_IS_READ_ONLY, 1);
            Uri uri = resolver.insert(groupUri, values);
            result = ContentUris.parseId(uri);
        }
        return result;
    }

    public static int updateGroup(ContentResolver resolver, long clientId, SyncGroup group, boolean isUpdateServerId, boolean isDirtyClear) {
        int result = 0;
        if (group != null) {
            // A non-positive id is only logged: nothing is written and 0 is returned.
            if (clientId <= 0) {
                ContactsSyncAdapter.Log("group id is <= 0");
            } else {
                // modify uri
                Uri groupUri = ContentUris.withAppendedId(Groups.CONTENT_URI, clientId);
                groupUri = ContactManagerUtils.addCallerIsSyncAdapterParameter(groupUri);
                ContentValues values = new ContentValues();
                values.put(Groups.SYNC1, group.getTag());
                values.put(Groups.GROUP_VISIBLE, group.isVisible());
                values.put(Groups.TITLE, group.getTitle());
                values.put(Groups.AUTO_ADD, 0);
                values.put(Groups.GROUP_IS_READ_ONLY, 0);
                // Clearing DIRTY marks local edits as already uploaded, so pass false while the
                // group still has changes to send.
                if (isDirtyClear) {
                    values.put(Groups.DIRTY, false);
                }
                // SOURCE_ID is overwritten only when asked, so otherwise the stored server id is
                // kept.
                if (isUpdateServerId) {
                    values.put(Groups.SOURCE_ID, group.getSourceId());
                }
                result = resolver.update(groupUri, values, null, null);
            }
        }
        return result;
    }

    public static int deleteGroup(ContentResolver resolver, long clientId) {
        int result = 0;
        if (clientId <= 0) {
            ContactsSyncAdapter.Log("group id is <= 0");
        } else {
            Uri groupUri = ContentUris.withAppendedId(Groups.CONTENT_URI, clientId);
            groupUri = ContactManagerUtils.addCallerIsSyncAdapterParameter(groupUri);
            // With the sync-adapter flag, the provider removes the row outright instead of marking
            // it deleted for a later sync. The call returns the number of rows removed.
            result = resolver.delete(groupUri, null, null);
        }
        return result;
    }
}
