// Stand-in for the maker's duplicate contacts remover: raw contacts (and groups) of an account that are exact copies of another are removed.
package miui.app;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class RemoveDuplicateContacts {

    public interface ProgressListener {
        void onRemoved(int count);
    }

    /**
     * Removes every raw contact of the accounts whose data rows (kind and value) are the same as
     * an older raw contact's. With markDeleted the copies are deleted as a user would, so the
     * sync uploads the deletion; without it they are removed for good.
     */
    public static int remove(Account[] accounts, ContentResolver resolver, ProgressListener listener, boolean markDeleted) {
        int removed = 0;
        for (Account account : accounts) {
            Map<Long, TreeSet<String>> contents = new HashMap<>();
            try (Cursor c = resolver.query(Data.CONTENT_URI, new String[] {Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1},
                    RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=?",
                    new String[] {account.name, account.type}, Data.RAW_CONTACT_ID)) {
                while (c != null && c.moveToNext()) {
                    TreeSet<String> set = contents.get(c.getLong(0));
                    if (set == null) {
                        set = new TreeSet<>();
                        contents.put(c.getLong(0), set);
                    }
                    set.add(c.getString(1) + "\u0000" + c.getString(2));
                }
            }
            Map<TreeSet<String>, Long> first = new HashMap<>();
            List<Long> copies = new ArrayList<>();
            for (Long id : new TreeSet<>(contents.keySet())) {
                TreeSet<String> content = contents.get(id);
                if (first.containsKey(content)) {
                    copies.add(id);
                } else {
                    first.put(content, id);
                }
            }
            Uri uri = markDeleted ? RawContacts.CONTENT_URI : asSyncAdapter(RawContacts.CONTENT_URI, account);
            for (Long id : copies) {
                removed += resolver.delete(ContentUris.withAppendedId(uri, id), null, null);
                if (listener != null) {
                    listener.onRemoved(removed);
                }
            }
        }
        return removed;
    }

    /** Folds groups of the account with the same title into the oldest one, moving their members. */
    public static void removeGroups(Account account, ContentResolver resolver) {
        Map<String, Long> kept = new HashMap<>();
        try (Cursor c = resolver.query(Groups.CONTENT_URI, new String[] {Groups._ID, Groups.TITLE},
                Groups.ACCOUNT_NAME + "=? AND " + Groups.ACCOUNT_TYPE + "=? AND " + Groups.DELETED + "=0",
                new String[] {account.name, account.type}, Groups._ID)) {
            while (c != null && c.moveToNext()) {
                long id = c.getLong(0);
                String title = c.getString(1);
                Long keep = kept.get(title);
                if (keep == null) {
                    kept.put(title, id);
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(GroupMembership.GROUP_ROW_ID, keep);
                resolver.update(Data.CONTENT_URI, values, Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
                        new String[] {GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(id)});
                resolver.delete(ContentUris.withAppendedId(Groups.CONTENT_URI, id), null, null);
            }
        }
    }

    private static Uri asSyncAdapter(Uri uri, Account account) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type).build();
    }
}
