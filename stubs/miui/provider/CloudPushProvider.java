// Stand-in for the maker's cloud push provider base: answers the push service's query with the account's sync watermarks.
package miui.provider;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

import miui.accounts.ExtraAccountManager;

public abstract class CloudPushProvider extends ContentProvider {

    /** The last synced position of one sync name ("p" marks a pushed name). */
    public static class Watermark {
        public final String mName;
        public final long mValue;
        public final String mType;

        public Watermark(String name, long value, String type) {
            mName = name;
            mValue = value;
            mType = type;
        }
    }

    protected abstract List<Watermark> getWatermarkList(Context context, Account account);

    protected abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Rows (name, watermark, type) for the signed-in account; empty without one. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"name", "watermark", "type"});
        Account account = ExtraAccountManager.getXiaomiAccount(getContext());
        if (account != null) {
            for (Watermark w : getWatermarkList(getContext(), account)) {
                cursor.addRow(new Object[] {w.mName, w.mValue, w.mType});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("watermarks are read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("watermarks are read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("watermarks are read only");
    }
}
