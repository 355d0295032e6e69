/*
 * Inserts a raw contact with only the account's name and type, into the profile table when asked,
 * and gets its id from the returned uri. A profile contact is then read back through
 * ProfileContactStore.
 */
package com.miui.cloudservice.contacts;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Makes a new, empty raw contact of the account (a profile one when asked) and reads it back.
 */
public class RawContactCreator {
    public static SyncRawContact createRawContact(Context context, Account account, boolean isProfile) {
        Uri table = isProfile ? ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI : ContactsContract.RawContacts.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
        Uri uri = context.getContentResolver().insert(table, values);
        // Null means the provider did not insert the row.
        if (uri == null) {
            return null;
        }
        long id = ContentUris.parseId(uri);
        // The profile contact is loaded by the id just parsed from the inserted uri.
        return isProfile ? ProfileContactStore.loadRawContact(context, id) : null;
    }
}
