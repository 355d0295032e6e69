/*
 * Reconciles the profile account's raw contacts on the device with stored profile records, then
 * refreshes their data. ensureMiProfileContacts runs three steps in a fixed order. It first clears
 * the DIRTY flag on the account's raw contacts. It then purges raw contacts flagged DELETED, first
 * asking MiProfileHttp to delete each one on the server once MiProfileHelper reports the upgrade.
 * Finally it hands each remaining raw contact that has a matching stored profile to
 * MiProfileDownloader. The private helpers build the source-id sets and the raw-contact-to-profile
 * map these steps use, all through ProviderQuery against the contacts provider and the MiProfile
 * provider.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.miui.cloudservice.contacts.ContactManagerUtils;
import com.miui.cloudservice.miprofile.schema.MiProfileSchema;
import com.miui.cloudservice.util.ProviderQuery;

import java.util.HashMap;
import java.util.HashSet;

import miui.provider.MiProfile;

public class MiProfileWorker {

    public static void ensureMiProfileContacts(Context context) {
        ContentValues contentValues = new ContentValues();
        // DIRTY is reset to 0 through the URI returned by addCallerIsSyncAdapterParameter, for
        // every raw contact of the account that is currently dirty; the count is only logged.
        contentValues.put(ContactsContract.RawContacts.DIRTY, "0");
        int numDirtyRawContacts = ProviderQuery.with(context)
                .uri(ContactManagerUtils.addCallerIsSyncAdapterParameter(
                        ContactsContract.RawContacts.CONTENT_URI))
                .where(ContactsContract.RawContacts.ACCOUNT_TYPE + "=?")
                .where(ContactsContract.RawContacts.DIRTY + "=1")
                .args("com.xiaomi.miprofile")
                .setValues(contentValues)
                .executeUpdate();
        if (numDirtyRawContacts > 0) {
            XLogger.debug(TAG, "ensureMiProfileContacts(): numDirtyRawContacts = " + numDirtyRawContacts);
        }

        int numDeletedRawContacts = 0;
        // After the upgrade, a deleted raw contact is removed locally only when the server delete
        // for its source id succeeds; on failure its DELETED=1 row stays and is tried again on the
        // next call. Before the upgrade, the deleted rows are purged locally with no server call.
        if (MiProfileHelper.isMiProfileUpgraded(context)) {
            HashSet<String> deletedRawContactSourceIds = queryDeletedRawContactSourceIds(context);
            for (String deletedRawContactSourceId : deletedRawContactSourceIds) {
                boolean deleted = MiProfileHttp.deleteMiProfile(context, deletedRawContactSourceId);
                if (deleted) {
                    numDeletedRawContacts += removeDeletedRawContact(context, deletedRawContactSourceId);
                }
            }
        } else {
            numDeletedRawContacts = ProviderQuery.with(context)
                    .uri(ContactManagerUtils.addCallerIsSyncAdapterParameter(
                            ContactsContract.RawContacts.CONTENT_URI))
                    .where(ContactsContract.RawContacts.ACCOUNT_TYPE + "=?")
                    .where(ContactsContract.RawContacts.DELETED + "=1")
                    .args("com.xiaomi.miprofile")
                    .executeDelete();
        }
        if (numDeletedRawContacts > 0) {
            XLogger.debug(TAG, "ensureMiProfileContacts(): numDeletedRawContacts = " + numDeletedRawContacts);
        }

        // Raw contacts are downloaded one at a time in HashMap key order, which is unspecified.
        HashMap<Long, MiProfileSchema> rawContactId2Profiles = queryRawContactId2Profiles(context);
        XLogger.debug(TAG, "ensureMiProfileContacts(): numMiProfileContacts = " + rawContactId2Profiles.size());
        for (long rawContactId : rawContactId2Profiles.keySet()) {
            MiProfileDownloader.download(context, rawContactId2Profiles.get(rawContactId), rawContactId);
        }
    }

    /**
     * Returns the source ids that appear only on deleted raw contacts. For example, if deleted
     * rows carry {A, B} and live rows carry {B, C}, the deleted rows with B are purged locally and
     * {A} is returned for a server delete, because B still has a live raw contact.
     */
    private static HashSet<String> queryDeletedRawContactSourceIds(Context context) {
        HashSet<String> deletedRawContactSourceIds = new HashSet<>();
        for (ProviderQuery.QueryRow row : ProviderQuery.with(context)
                .uri(ContactsContract.RawContacts.CONTENT_URI)
                .columns(ContactsContract.RawContacts.SOURCE_ID)
                .where(ContactsContract.RawContacts.ACCOUNT_TYPE + "=?")
                .where(ContactsContract.RawContacts.DELETED + "=1")
                .args("com.xiaomi.miprofile")
                .queryRows()) {
            deletedRawContactSourceIds.add(row.getString());
        }

        HashSet<String> sourceIds = new HashSet<>();
        for (ProviderQuery.QueryRow row : ProviderQuery.with(context)
                .uri(ContactsContract.RawContacts.CONTENT_URI)
                .columns(ContactsContract.RawContacts.SOURCE_ID)
                .where(ContactsContract.RawContacts.ACCOUNT_TYPE + "=?")
                .where(ContactsContract.RawContacts.DELETED + "=0")
                .args("com.xiaomi.miprofile")
                .queryRows()) {
            sourceIds.add(row.getString());
        }
        // Source ids still held by a live raw contact are only cleaned up locally, not deleted on the server
        removeDeletedRawContacts(context, sourceIds);
        // Live ids must be excluded here, or a source id still backing a visible raw contact would
        // be passed to MiProfileHttp.deleteMiProfile by the caller.
        deletedRawContactSourceIds.removeAll(sourceIds);
        return deletedRawContactSourceIds;
    }

    /**
     * This receives every live source id, not only those that also appear on deleted rows; for an
     * id with no DELETED=1 row the delete matches nothing and adds 0.
     */
    private static void removeDeletedRawContacts(Context context, HashSet<String> sourceIds) {
        int numDeletedRawContacts = 0;
        for (String sourceId : sourceIds) {
            numDeletedRawContacts += removeDeletedRawContact(context, sourceId);
        }

        if (numDeletedRawContacts > 0) {
            XLogger.debug(TAG, "removeDeletedRawContacts(): numDeletedRawContacts = " + numDeletedRawContacts);
        }
    }

    /**
     * Deletes only the account's rows that are flagged DELETED=1 and carry this source id, so a
     * live raw contact with the same id is not touched; returns the number of rows removed.
     */
    private static int removeDeletedRawContact(Context context, String sourceId) {
        return ProviderQuery.with(context)
                .uri(ContactManagerUtils.addCallerIsSyncAdapterParameter(
                        ContactsContract.RawContacts.CONTENT_URI))
                .where(ContactsContract.RawContacts.ACCOUNT_TYPE + "=?")
                .where(ContactsContract.RawContacts.DELETED + "=1")
                .where(ContactsContract.RawContacts.SOURCE_ID + "=?")
                .args("com.xiaomi.miprofile", sourceId)
                .executeDelete();
    }

    /**
     * Issues one MiProfile query per live raw contact, matching its source id against sid with
     * type "SendCard". Raw contacts with no matching record are left out of the map, and when
     * several records match, only the first one's json is parsed.
     */
    private static HashMap<Long, MiProfileSchema> queryRawContactId2Profiles(Context context) {
        HashMap<Long, MiProfileSchema> rawContactId2Profiles = new HashMap<>();
        for (ProviderQuery.QueryRow queryRow : ProviderQuery.with(context)
                .uri(ContactsContract.RawContacts.CONTENT_URI)
                .columns(ContactsContract.RawContacts._ID, ContactsContract.RawContacts.SOURCE_ID)
                .types(Long.class, String.class)
                .where(ContactsContract.RawContacts.ACCOUNT_TYPE + "=?")
                .where(ContactsContract.RawContacts.DELETED + "=0")
                .where(ContactsContract.RawContacts.SOURCE_ID + " IS NOT NULL")
                .args("com.xiaomi.miprofile")
                .queryRows()) {
            long rawContactId = queryRow.getLong(0);
            String sourceId = queryRow.getString(1);
            ProviderQuery.QueryResult queryResult = ProviderQuery.with(context)
                    .uri(MiProfile.MIPROFILE_URI)
                    .columns("json")
                    .where("sid=?")
                    .where("type=?")
                    .args(sourceId, "SendCard")
                    .queryResult();
            if (!queryResult.isEmpty()) {
                MiProfileSchema miProfileSchema =
                        MiProfileSchema.fromJson(queryResult.first().getString());
                rawContactId2Profiles.put(rawContactId, miProfileSchema);
            }
        }
        return rawContactId2Profiles;
    }

    /**
     * Log tag used by every XLogger call in this class.
     */
    private static final String TAG = "MiProfileWorker";

}
