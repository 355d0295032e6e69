package com.miui.cloudservice.miprofile;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;

import java.util.List;

/**
 * Shows a received cloud card together with the contact it belongs to: the card's raw contact and
 * the contact's are kept together (an aggregation exception); the answer is the joined contact's lookup uri.
 */
public class MiProfileJoiner {
    public static Uri joinContacts(Context context, long contactId, long miprofileContactId) {
        ContentValues values = new ContentValues();
        values.put(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER);
        long rawContactId = firstRawContactId(context, contactId);
        long miprofileRawContactId = firstRawContactId(context, miprofileContactId);
        if (rawContactId < 0 || miprofileRawContactId < 0) {
            return null;
        }
        values.put(AggregationExceptions.RAW_CONTACT_ID1, rawContactId);
        values.put(AggregationExceptions.RAW_CONTACT_ID2, miprofileRawContactId);
        if (context.getContentResolver().update(AggregationExceptions.CONTENT_URI, values, null, null) <= 0) {
            return null;
        }
        return ContactsContract.RawContacts.getContactLookupUri(context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId));
    }

    /** Aggregation exceptions join raw contacts: the first raw contact of the contact, -1 when none. */
    private static long firstRawContactId(Context context, long contactId) {
        try (Cursor c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.CONTACT_ID + "=?",
                new String[] {String.valueOf(contactId)}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Joins the card to the first contact that has one of the numbers; null when none has. */
    public static Uri joinMiProfileContacts(Context context, long miprofileContactId, List<String> numbers) {
        for (String number : numbers) {
            try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, "data1=?", new String[] {number}, null)) {
                while (c != null && c.moveToNext()) {
                    if (c.getLong(0) != miprofileContactId) {
                        return joinContacts(context, c.getLong(0), miprofileContactId);
                    }
                }
            }
        }
        return null;
    }
}
