/*
 * Keeps the notes provider's single account row in step with the current sync account, and stores
 * the sync tag in that row's data column. getAccount loads the row, clearing and recreating it
 * when the stored name or type differs or when several rows exist, and records the row id in a
 * static field. Callers change the tag with setSyncTag and then call persist, which updates the
 * row only if its data still equals the previous tag.
 */
package com.miui.cloudservice.notes;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import miui.provider.Notes;

/**
 * Local database item for saving account and associated sync definitions.
 */
public class AccountEntity {

    private static final String TAG = "AccountEntity";
    
    private static final String[] ACCOUNT_PROJECTIONS = {
        "_id",
        "account_name",
        "account_type",
        "data"
    };
    
    /**
     * Static and shared, so getAccountId returns the id from the last successful getAccount; it is
     * 0 before any success and keeps its earlier value when a load returns null.
     */
    private static long mAccountId;

    private long mId;
    
    private String mAccountName;
    
    private String mAccountType;
    
    private String mData;
    
    private String mOldData;
    
    private Account mAccount;
    
    public static AccountEntity getAccount(Context context, Account account) {
        AccountEntity entity = loadAccount(context, account);
        if (entity != null) {
            entity.mAccount = account;
            mAccountId = entity.mId;
        }
        return entity;
    }

    public static long getAccountId() {
        return mAccountId;
    }
    
    private static AccountEntity loadAccount(Context context, Account account) {
        AccountEntity entity = null;
        Cursor cursor = context.getContentResolver().query(Notes.CONTENT_ACCOUNT_URI,
                ACCOUNT_PROJECTIONS, null, null, null);
        if (cursor == null) {
            Log.e(TAG, "getInstance failed: cursor = null");
        } else {
            try {
                // A row is reused only when the table holds exactly one row and its name and type
                // match the given account.
                if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                    entity = new AccountEntity();
                    entity.mId = cursor.getLong(0);
                    entity.mAccountName = cursor.getString(1);
                    entity.mAccountType = cursor.getString(2);
                    entity.mData = cursor.getString(3);
                    if (!entity.mAccountName.equals(account.name)
                            || !entity.mAccountType.equals(account.type)) {
                        entity = null;
                    }
                }
                if (entity == null) {
                    // An empty table skips clearing; two rows, or one mismatched row, trigger
                    // clearAccount, and if that fails null is returned with no row inserted.
                    if (cursor.getCount() > 0) {
                        Log.e(TAG, "getInstance failed: cursor.getCount() = " + cursor.getCount());
                        if (!Notes.Utils.clearAccount(context, false)) {
                            Log.e(TAG, "getInstance failed: clear account failed");
                            // Returning here still closes the cursor through the finally block.
                            return entity;
                        }
                    }
                    entity = new AccountEntity();
                    entity.mAccountName = account.name;
                    entity.mAccountType = account.type;
                    // An empty tag makes hasSyncedBefore report false until a tag is set and
                    // persisted.
                    entity.mData = "";
                    try {
                        entity.persist(context);
                        // The insert path sets mId from the returned URI, so a non-positive id is
                        // treated as a failed insert.
                        if (entity.mId <= 0) {
                            entity = null;
                        }
                    } catch (NoteSyncException ex) {
                        Log.e(TAG, "Fail to load account", ex);
                        entity = null;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return entity;
    }
    
    private AccountEntity() {
        
    }

    public String getAccountName() {
        return mAccountName;
    }
    
    public void setSyncTag(String syncTag) {
        // Remembers the previous tag so persist can match the stored row against it; two calls
        // before persist lose the first old value.
        mOldData = mData;
        mData = syncTag;
    }
    
    public String getSyncTag() {
        return mData;
    }
    
    public boolean hasSyncedBefore() {
        return !TextUtils.isEmpty(getSyncTag());
    }

    public Account getAccount() {
        return mAccount;
    }

    public void persist(Context context) throws NoteSyncException {
        ContentValues values = new ContentValues();
        values.put("account_name", mAccountName);
        values.put("account_type", mAccountType);
        values.put("data", mData);
        
        // A positive id means the row exists; the selection on data works as a compare check, so
        // if the stored tag is not mOldData, zero rows match and NoteSyncException is thrown.
        if (mId > 0) {
            String selection = "data=?";
            String[] selectionArgs = new String[] {
                mOldData
            };
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(Notes.CONTENT_ACCOUNT_URI, mId);
            int count = resolver.update(uri, values, selection, selectionArgs);
            if (count <= 0) {
                throw new NoteSyncException("Fail to update account");
            }
        } else {
            Uri uri = context.getContentResolver().insert(Notes.CONTENT_ACCOUNT_URI, values);
            if (uri == null) {
                throw new NoteSyncException("Fail to insert account");
            }
            // The last path segment of the inserted row's URI is parsed as its new id.
            mId = Long.parseLong(uri.getLastPathSegment());
        }
    }
}
