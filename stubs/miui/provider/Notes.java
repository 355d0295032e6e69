// Stand-in for the maker's Notes provider contract (authority "notes") and its helpers for the sync adapter.
package miui.provider;

import android.appwidget.AppWidgetManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public class Notes {
    public static final String AUTHORITY = "notes";
    public static final String NOTES_PACKAGE = "com.miui.notes";

    public static final Uri CONTENT_NOTE_URI = Uri.parse("content://notes/note");
    public static final Uri CONTENT_DATA_URI = Uri.parse("content://notes/data");
    public static final Uri CONTENT_ACCOUNT_URI = Uri.parse("content://notes/account");
    public static final Uri CONTENT_NOTE_URI_FOR_SYNC_ADAPTER = forSyncAdapter(CONTENT_NOTE_URI);
    public static final Uri CONTENT_DATA_URI_FOR_SYNC_ADAPTER = forSyncAdapter(CONTENT_DATA_URI);

    private static Uri forSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(android.provider.ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    public static class Utils {
        private static final String TAG = "Notes";

        /** Removes the account rows of the notes provider; false when that failed. The notes themselves stay. */
        public static boolean clearAccount(Context context, boolean keepNotes) {
            try {
                context.getContentResolver().delete(CONTENT_ACCOUNT_URI, null, null);
                return true;
            } catch (RuntimeException e) {
                Log.e(TAG, "clearAccount failed", e);
                return false;
            }
        }

        /** Asks the Notes app to set the reminders of the notes again. */
        public static void updateAllAlarms(Context context) {
            context.sendBroadcast(new Intent("com.miui.notes.action.UPDATE_ALARMS").setPackage(NOTES_PACKAGE));
        }

        /** Asks the Notes app to redraw its widgets. */
        public static void updateAllWidgets(Context context) {
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(NOTES_PACKAGE));
        }

        /** Inserts a note and its data rows in one batch; the note's uri, or null when it failed. */
        public static Uri insertNoteAtomic(Context context, ContentValues note, ArrayList<ContentValues> datas) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ops.add(ContentProviderOperation.newInsert(CONTENT_NOTE_URI_FOR_SYNC_ADAPTER).withValues(note).build());
            if (datas != null) {
                for (ContentValues data : datas) {
                    ops.add(ContentProviderOperation.newInsert(CONTENT_DATA_URI_FOR_SYNC_ADAPTER)
                            .withValues(data).withValueBackReference("note_id", 0).build());
                }
            }
            ContentProviderResult[] results = apply(context.getContentResolver(), ops);
            return results == null ? null : results[0].uri;
        }

        /**
         * Updates the note (when it matches the selection) and, when data rows are given, replaces
         * its data rows, all in one batch; the number of notes updated (0 when nothing changed).
         */
        public static int updateNoteAtomic(Context context, long noteId, ContentValues note, ArrayList<ContentValues> datas,
                                           String selection, String[] selectionArgs) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(CONTENT_NOTE_URI_FOR_SYNC_ADAPTER, noteId))
                    .withValues(note).withSelection(selection, selectionArgs).withExpectedCount(1).build());
            if (datas != null) {
                ops.add(ContentProviderOperation.newDelete(CONTENT_DATA_URI_FOR_SYNC_ADAPTER)
                        .withSelection("note_id=?", new String[] {String.valueOf(noteId)}).build());
                for (ContentValues data : datas) {
                    ContentValues values = new ContentValues(data);
                    values.put("note_id", noteId);
                    ops.add(ContentProviderOperation.newInsert(CONTENT_DATA_URI_FOR_SYNC_ADAPTER).withValues(values).build());
                }
            }
            ContentProviderResult[] results = apply(context.getContentResolver(), ops);
            return results == null || results[0].count == null ? 0 : results[0].count;
        }

        private static ContentProviderResult[] apply(ContentResolver resolver, ArrayList<ContentProviderOperation> ops) {
            try {
                return resolver.applyBatch(AUTHORITY, ops);
            } catch (RemoteException | OperationApplicationException | RuntimeException e) {
                Log.e(TAG, "notes batch failed", e);
                return null;
            }
        }
    }
}
