/*
 * Maintains the device's own profile raw contact for a sync account through the contacts
 * provider's profile URIs. The main path is queryMiProfile, which looks up the live profile whose
 * source id is "default". If another live profile of the same account exists, it merges that one
 * into it; if no default profile exists, it creates a new one. The query helpers read profile rows
 * through RawContactsEntity and turn each grouped raw contact into a SyncRawContact via
 * ContactManager. Deletions are queued in a BatchOperation on the "com.android.contacts" authority
 * and reach the provider only when execute runs.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import com.miui.cloudservice.contacts.ContactOperations;
import com.miui.cloudservice.contacts.PhotoOperations;
import com.miui.cloudservice.contacts.PhotoOperations.PhotoData;
import com.miui.cloudservice.contacts.ContactManagerUtils;
import com.miui.cloudservice.contacts.RawContactCreator;
import com.miui.cloudservice.contacts.SyncRawContact;
import com.miui.cloudservice.contacts.ContactManager;
import com.miui.cloudservice.util.ProviderQuery;
import com.miui.cloudservice.util.ProviderQuery.QueryResult;
import com.miui.cloudservice.util.ProviderQuery.QueryRow;

import java.util.ArrayList;

import miui.provider.BatchOperation;
import miui.provider.MiProfileResult;

public class MiProfileSyncHelper {
    private static final String TAG = "MiProfileSyncHelper";

    /**
     * Matches profile rows of one account with no data set that are flagged deleted but never
     * received a source id; the two placeholders take the account name and then the type, in that
     * order.
     */
    public static final String CLEAR_PROFILE_SELECTION =
            RawContacts.ACCOUNT_NAME + "=? AND " +
            RawContacts.ACCOUNT_TYPE + "=? AND " +
            RawContacts.DATA_SET + " IS NULL AND " +
            RawContacts.DELETED + "=1 AND " + RawContacts.SOURCE_ID + " IS NULL";

    /**
     * Queues a single deletion by row id, passing the flag exactly as given, and executes the
     * batch right away.
     */
    public static void deleteRawProfile(Context context, long rawContactId) {
        BatchOperation ops = new BatchOperation(context.getContentResolver(), "com.android.contacts");
        ContactOperations.deleteRawContactById(ops, rawContactId, true);
        ops.execute();

        XLogger.debug(TAG, "deleteRawProfile(): rawContactId=" + rawContactId);
    }

    /**
     * A null account returns before any query. Every matching row is queued into one batch, and
     * execute runs once after the loop, even when nothing matched.
     */
    public static void clearUnsyncedDeletedProfiles(Context context, Account account) {
        if (account == null) {
            XLogger.debug(TAG, "clearUnsyncedDeletedProfiles(): account is null");
            return;
        }

        XLogger.debug(TAG, "clearUnsyncedDeletedProfiles()");

        String[] selectionArgs = { account.name, account.type };
        // The profile entity URI returns one cursor row per data item; newEntityIterator groups
        // those rows back into one Entity per raw contact.
        Cursor cursor = context.getContentResolver().query(RawContactsEntity.PROFILE_CONTENT_URI,
                null, CLEAR_PROFILE_SELECTION, selectionArgs, null);
        if (cursor != null) {
            EntityIterator iterator = RawContacts.newEntityIterator(cursor);
            try {
                BatchOperation ops = new BatchOperation(context.getContentResolver(), "com.android.contacts");
                while (iterator.hasNext()) {
                    Entity entity = iterator.next();
                    SyncRawContact rawContact = ContactManager.RawContactFromEntity(entity);
                    ContactOperations.deleteRawContactById(ops, rawContact.getRawContactId(), true);
                    XLogger.debug(TAG, "clearUnsyncedDeletedProfiles(): " + rawContact.getSourceId());
                    XLogger.logv("clearUnsyncedDeletedProfiles(): " + rawContact.getDisplayName());
                }
                ops.execute();
            } finally {
                // Closing in finally releases the cursor even if a conversion or execute throws.
                iterator.close();
            }
        }
    }

    /**
     * An empty or null sourceid returns null without querying. The deleted flag goes into the
     * selection as a literal 1 or 0, while the source id is bound as an argument. Only the first
     * matching entity is converted; any later matches are ignored.
     */
    public static SyncRawContact queryRawProfile(Context context, String sourceid, boolean deleted) {
        SyncRawContact rawProfile = null;
        if (!TextUtils.isEmpty(sourceid)) {
            Cursor cursor = context.getContentResolver().query(RawContactsEntity.PROFILE_CONTENT_URI,
                    null,
                    RawContacts.DELETED + "=" + (deleted ? "1" : "0")
                    + " AND " + RawContacts.SOURCE_ID + "=?",
                    new String[] { sourceid }, null);
            if (cursor != null) {
                EntityIterator iterator = RawContacts.newEntityIterator(cursor);
                try {
                    if (iterator.hasNext()) {
                        Entity entity = iterator.next();
                        rawProfile = ContactManager.RawContactFromEntity(entity);
                    }
                } finally {
                    iterator.close();
                }
            }
        }
        return rawProfile;
    }

    /**
     * Takes the first non-deleted raw profile in provider order, with no account or source id
     * filter; returns null when the cursor is null or empty.
     */
    public static SyncRawContact queryRawProfile(Context context) {
        SyncRawContact rawProfile = null;
        Cursor cursor = context.getContentResolver().query(RawContactsEntity.PROFILE_CONTENT_URI,
                null, RawContacts.DELETED + "=0", null, null);
        if (cursor != null) {
            EntityIterator iterator = RawContacts.newEntityIterator(cursor);
            try {
                if (iterator.hasNext()) {
                    Entity entity = iterator.next();
                    rawProfile = ContactManager.RawContactFromEntity(entity);
                }
            } finally {
                iterator.close();
            }
        }
        return rawProfile;
    }

    /**
     * Returns the account's live profile with the highest VERSION other than the excluded id,
     * because of the DESC sort. For example, with versions 3 and 7 it returns the version 7 row. A
     * null account returns null.
     */
    public static SyncRawContact getProfileToMerge(Context context, Account account,
            long excludedRawProfileId) {
        SyncRawContact rawProfile = null;
        if (account != null) {
            String selection = RawContacts.DELETED + "=0 AND "
                    + RawContacts.ACCOUNT_NAME + "=? AND "
                    + RawContacts.ACCOUNT_TYPE + "=? AND "
                    + RawContacts._ID + "!=?";
            String[] selectionArgs = {
                    account.name,
                    account.type,
                    String.valueOf(excludedRawProfileId) };
            Cursor cursor = context.getContentResolver().query(RawContactsEntity.PROFILE_CONTENT_URI,
                    null, selection, selectionArgs, RawContacts.VERSION + " DESC");
            if (cursor != null) {
                EntityIterator iterator = RawContacts.newEntityIterator(cursor);
                try {
                    if (iterator.hasNext()) {
                        Entity entity = iterator.next();
                        rawProfile = ContactManager.RawContactFromEntity(entity);
                        XLogger.debug(TAG, "getProfileToMerge(): " + rawProfile.getRawContactId()
                                + ", " + rawProfile.getDisplayName());
                    }
                } finally {
                    iterator.close();
                }
            }
        }
        return rawProfile;
    }

    /**
     * The account must be non-null, because its fields are read directly. The method only counts
     * the account's other raw profiles through the sync-adapter URI and logs the count; it changes
     * no rows.
     */
    public static void uniqueMiProfile(Context context, Account account, long excludedRawContactId) {
        int count = ProviderQuery.query(context)
                .uri(ContactManagerUtils.addCallerIsSyncAdapterParameter(Profile.CONTENT_RAW_CONTACTS_URI))
                .where(RawContacts.ACCOUNT_NAME + "=?")
                .where(RawContacts.ACCOUNT_TYPE + "=?")
                .where(RawContacts._ID + "!=?")
                .args(account.name, account.type, excludedRawContactId)
                .countRows();
        XLogger.debug(TAG, "uniqueMiProfile(): rawContactId = " + excludedRawContactId + ", count = " + count);
    }

    public static ArrayList<PhotoData> getDirtyPhotos(
            Context context, Account account, long rawContactId) {
        // The first two arguments fill the placeholders of PhotoOperations.SELECTION and the third
        // fills the id filter, so their order must follow the where clauses.
        QueryResult result = ProviderQuery.query(context)
                .uri(ContactManagerUtils.addCallerIsSyncAdapterParameter(RawContactsEntity.PROFILE_CONTENT_URI))
                .columns(PhotoOperations.COLUMNS)
                .types(Long.class, String.class, String.class)
                .where(PhotoOperations.SELECTION)
                .where(RawContacts._ID + "=?")
                .args(account.name, account.type, rawContactId)
                .fetchAll();
        // No matching rows gives null rather than an empty list, so callers have to check for
        // null.
        if (result.isEmpty()) {
            return null;
        }
        ArrayList<PhotoData> photos = new ArrayList<PhotoData>();
        for (QueryRow row : result) {
            // The indexes follow the declared types: a Long data id, then the thumbnail and photo
            // URIs as strings.
            long dataId = row.getLong(0);
            String thumbnailUri = row.getString(1);
            if (!TextUtils.isEmpty(thumbnailUri)) {
                // A row with both URIs yields two entries that share one dataId, labelled
                // "thumbnail" and "photo".
                photos.add(new PhotoData(dataId, thumbnailUri, "thumbnail"));
            }
            String photoUri = row.getString(2);
            if (!TextUtils.isEmpty(photoUri)) {
                photos.add(new PhotoData(dataId, photoUri, "photo"));
            }
        }
        return photos;
    }

    /**
     * Returns the merged profile when a second live profile exists, the default profile when it is
     * dirty, and null when it is clean with nothing to merge. When no default profile exists, it
     * returns whatever createRawContact produced, which may be null.
     */
    public static SyncRawContact queryMiProfile(Context context, Account account) {
        SyncRawContact rawProfile = queryRawProfile(context, "default", false);
        if (rawProfile != null) {
            // Another profile of this account exists: merge it into the default one
            SyncRawContact refRawProfile = getProfileToMerge(context, account, rawProfile.getRawContactId());
            if (refRawProfile != null) {
                XLogger.debug(TAG, "queryMiProfile(): merge " + refRawProfile.getSourceId()
                        + " to " + rawProfile.getSourceId());
                XLogger.logv("queryMiProfile(): merge " + refRawProfile.getDisplayName()
                        + " to " + rawProfile.getDisplayName());
                // The other profile is passed first and the default second, and the merge result
                // replaces the default as the returned profile.
                rawProfile = SyncRawContact.merge(context, refRawProfile, rawProfile);
            } else if (!rawProfile.isDirty()) {
                rawProfile = null;
            }
        } else {
            rawProfile = RawContactCreator.createRawContact(context, account, true);
            // The count of other profiles is logged only for a created profile that is not marked
            // deleted.
            if (rawProfile != null && !rawProfile.isDeleted()) {
                uniqueMiProfile(context, account, rawProfile.getRawContactId());
            }
        }

        return rawProfile;
    }

    /**
     * Each bound number is normalized and looked up among the profile's data rows; a phone row is
     * inserted only when no match exists. The result is true if any number already existed or any
     * insert returned a URI. A later success outweighs an earlier failure, so numbers A (present)
     * and B (insert fails) still give true, while an empty list gives false.
     */
    public static boolean ensureBindedNumbers(Context context, long rawContactId,
            MiBindedNumbers bindedNumbers) {
        boolean result = false;
        for (String number : bindedNumbers.getBindedNumbers()) {
            number = MiProfileResult.normalizeNumber(number);
            int count = ProviderQuery.query(context)
                    .uri(MiProfileHelper.getDataUri(rawContactId, true))
                    .columns(Data.DATA1)
                    .where(Data.DATA4 + "=?").arg(number)
                    .queryCount();

            boolean existed = (count > 0);
            if (!existed) {
                ContentValues values = new ContentValues();
                values.put("raw_contact_id", rawContactId);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                // The normalized number, not the original string, is stored as the phone number.
                values.put(Phone.DATA1, number);
                
                Uri uri = ProviderQuery.query(context)
                        .uri(MiProfileHelper.getDataUri(rawContactId, true))
                        .values(values)
                        .insert();
                if (uri != null) {
                    result = true;
                }

                XLogger.debug(TAG, "ensureBindedNumbers(): uri = " + uri);
            } else {
                result = true;
            }
        }

        XLogger.debug(TAG, "ensureBindedNumbers(): result = " + result);
        return result;
    }
}
