// Stand-in for the maker's batched ContentResolver operations: collects operations for one authority and applies them together.
package miui.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public class BatchOperation {
    private final ContentResolver mResolver;
    private final String mAuthority;
    private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<>();

    public BatchOperation(ContentResolver resolver, String authority) {
        mResolver = resolver;
        mAuthority = authority;
    }

    public ContentResolver getContentResolver() {
        return mResolver;
    }

    public int size() {
        return mOperations.size();
    }

    public void add(ContentProviderOperation operation) {
        mOperations.add(operation);
    }

    /** Applies and clears the collected operations; returns the first result's uri, null when nothing was applied or it failed. */
    public Uri execute() {
        if (mOperations.isEmpty()) {
            return null;
        }
        try {
            ContentProviderResult[] results = mResolver.applyBatch(mAuthority, mOperations);
            return results.length > 0 ? results[0].uri : null;
        } catch (RemoteException | OperationApplicationException e) {
            Log.e("BatchOperation", "applyBatch to " + mAuthority + " failed", e);
            return null;
        } finally {
            mOperations.clear();
        }
    }
}
