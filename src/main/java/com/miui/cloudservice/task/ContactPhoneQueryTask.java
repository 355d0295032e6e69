/*
 * Searches contacts for phone numbers matching a query string on a worker thread and returns the
 * raw Cursor. The class is abstract, so a subclass receives the rows through AsyncTask's normal
 * result callback. The query becomes a path segment of the phone filter URI. Rows without a number
 * are dropped, and the rest come back in localized sort-key order.
 */
package com.miui.cloudservice.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

public abstract class ContactPhoneQueryTask extends AsyncTask<Void, Void, Cursor> {
    /**
     * Static and shared by all instances; this order is the column index order in the returned
     * Cursor.
     */
    private static String[] projection = {
            Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_URI,
            Phone.NUMBER, Phone.CONTACT_ID, Phone.SORT_KEY_PRIMARY
    };

    private final Context appContext;
    private final String query;

    public ContactPhoneQueryTask(Context context, String query) {
        // Only the application context is kept, so a slow query holds no reference to an Activity
        // that was passed in.
        this.appContext = context.getApplicationContext();
        this.query = query;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        Uri.Builder builder = Phone.CONTENT_FILTER_URI.buildUpon();
        String searchString = query;
        // appendPath encodes the text as one segment, so spaces or slashes in the search text stay
        // inside it instead of changing the URI's path.
        builder.appendPath(searchString);

        ContentResolver resolver = appContext.getContentResolver();
        // Excludes rows whose number is NULL or the empty string, so every returned row carries a
        // non-empty number.
        String where = Phone.NUMBER + " IS NOT NULL AND " + Phone.NUMBER + "<>''";
        Cursor rawCursor = resolver.query(builder.build(), projection, where, null, Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
        // ContentResolver.query can return null, and a non-null Cursor passes to the subclass,
        // which must close it.
        return rawCursor;
    }
}
