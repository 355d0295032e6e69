// Stand-in base for an app's provider whose rows a sync adapter keeps in the cloud (tables with
// dirty and deleted columns): a row the app writes becomes dirty, one the app deletes is only marked
// deleted (and dirty); what the sync adapter (caller_is_syncadapter) writes or deletes is final.
package localprovider;

import android.content.ContentValues;
import android.net.Uri;

public abstract class DirtyTableProvider extends TableProvider {
    private static ContentValues dirty(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        if (!isSyncAdapter(uri) && !v.containsKey("dirty")) {
            v.put("dirty", 1);
        }
        return v;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return super.insert(uri, dirty(uri, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(uri, dirty(uri, values), selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isSyncAdapter(uri)) {
            return super.delete(uri, selection, selectionArgs);
        }
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        return update(uri, deleted, selection, selectionArgs);
    }
}
