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
 * the contact's are kept together (an aggregation exception); the answer is the contact's uri.
 */
public class MiProfileJoiner {
    public static Uri joinContacts(Context context, long contactId, long miprofileContactId) {
        ContentValues values = new ContentValues();
        values.put(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER);
        values.put(AggregationExceptions.RAW_CONTACT_ID1, contactId);
        values.put(AggregationExceptions.RAW_CONTACT_ID2, miprofileContactId);
        if (context.getContentResolver().update(AggregationExceptions.CONTENT_URI, values, null, null) <= 0) {
            return null;
        }
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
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
