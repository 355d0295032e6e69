package com.miui.cloudservice.contacts;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.EntityIterator;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;

import miui.provider.BatchOperation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone owner's profile raw contact (the "Me" contact of the contacts provider) as the cloud
 * card sync keeps it: the card is the profile raw contact of source id "default".
 */
public class ProfileContactStore {
    private static final String CARD_SOURCE_ID = "default";

    private static SyncRawContact readOne(Context context, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(RawContactsEntity.PROFILE_CONTENT_URI, null, selection, args, null);
        if (cursor == null) {
            return null;
        }
        EntityIterator iterator = RawContacts.newEntityIterator(cursor);
        try {
            return iterator.hasNext() ? ContactManager.RawContactFromEntity(iterator.next()) : null;
        } finally {
            iterator.close();
        }
    }

    public static SyncRawContact loadRawContact(Context context, long rawContactId) {
        return readOne(context, RawContacts._ID + "=?", new String[] {String.valueOf(rawContactId)});
    }

    /** The card of the account, deleted or not. */
    public static SyncRawContact queryProfile(Context context, Account account, boolean deleted) {
        return readOne(context, RawContacts.DELETED + "=" + (deleted ? 1 : 0) + " AND " + RawContacts.SOURCE_ID + "=?",
                new String[] {CARD_SOURCE_ID});
    }

    /** The card now stands as the cloud answered it: its version and nothing left to upload. */
    public static void updateCachedProfile(Context context, Account account, SyncRawContact profile) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.SYNC1, profile.getTag());
        values.put(RawContacts.DIRTY, 0);
        context.getContentResolver().update(
                ContactManagerUtils.addCallerIsSyncAdapterParameter(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI),
                values, RawContacts.SOURCE_ID + "=?", new String[] {CARD_SOURCE_ID});
    }

    /** Writes the card the cloud holds into the profile: a new profile raw contact, or the existing one changed. */
    public static void insertOrUpdateProfile(Context context, Account account, JSONObject card) throws JSONException {
        SyncRawContact server = SyncRawContact.valueOf(card);
        if (server == null) {
            throw new JSONException("bad card: " + card);
        }
        BatchOperation batch = new BatchOperation(context.getContentResolver(), ContactsContract.AUTHORITY);
        SyncRawContact local = queryProfile(context, account, false);
        if (local == null) {
            ContactOperations.insertRawContact(batch, server, account, true, false);
        } else {
            ContactOperations.updateRawContact(batch, local, server, true, true, account, true);
        }
        batch.execute();
    }
}
