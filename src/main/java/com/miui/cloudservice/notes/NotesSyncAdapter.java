/*
 * Runs one notes sync pass for an account and turns its failures into sync statistics or server
 * errors. It stops early if a privacy check returns a cursor or no account record is found.
 * Otherwise it loads the folder and note caches and drives the shared SyncManager. On a first sync
 * it runs pull then down, and on every run it runs push then pull. Alarms and widgets are
 * refreshed whether push and pull succeed or throw. It then downloads missing files, and errors
 * that SyncManager recorded without stopping are raised through fireException.
 */
package com.miui.cloudservice.notes;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import miui.net.MiCloudSyncAdapterBase;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import miui.net.exception.MiCloudServerException;
import miui.provider.ExtraSettings;
import miui.provider.Notes;

public class NotesSyncAdapter extends MiCloudSyncAdapterBase {
    public NotesSyncAdapter(Context applicationContext, boolean autoInitialize) {
        super(applicationContext, autoInitialize, "brivator");
    }

    @Override
    protected void onPerformBrivaTorSync(Bundle extras) throws MiCloudServerException {
        try {
            // Any non-null cursor cancels the whole sync; only null lets it continue.
            Cursor cursor = ExtraSettings.Secure.checkPrivacyAndReturnCursor(getContext());
            if (cursor != null) {
                Log.d("NotesSyncAdapter", "Cancel note synchronization in privacy mode");
                return;
            }

            AccountEntity account = AccountEntity.getAccount(mContext, mAccount);
            if (account == null) {
                Log.e("NotesSyncAdapter", "Fail to get account");
                return;
            }

            FolderEntity.initCache(mContext);
            NoteEntity.initCache(mContext);
            SyncManager manager = SyncManager.getInstance(mContext);
            // The manager is a shared singleton, so an error left from an earlier run must be
            // cleared before this run records its own.
            manager.clearException();

            try {
                // First-sync path: pull all entries and fetch their files before pushing anything
                // local.
                if (!hasSyncedBefore(account)) {
                    // first sync
                    manager.clearFilterTags();
                    manager.pull(account, mExtToken);
                    manager.down(account, mExtToken);
                    // The flag is set before fireException, so a failure recorded during the first
                    // pull or download does not make the next run repeat the first-sync path.
                    NotesUtils.setSyncedBefore(mContext, true);

                    manager.fireException();
                    // Caches are reloaded because the first pull and download just wrote new
                    // folders and notes.
                    FolderEntity.initCache(mContext);
                    NoteEntity.initCache(mContext);
                }

                // Tags left from the first-sync pull would otherwise filter the push and pull that
                // follow.
                manager.clearFilterTags();
                manager.push(account, mExtToken);
                manager.pull(account, mExtToken);
            } finally {
                Notes.Utils.updateAllAlarms(mContext);
                Notes.Utils.updateAllWidgets(mContext);
            }

            // Runs only if push and pull did not throw, so it can fetch files for notes that pull
            // just brought in.
            manager.down(account, mExtToken);
            manager.fireException();
        } catch (NoteSyncException e) {
            // A NoteSyncException with no inner exception came from this code's own checks, such
            // as a bad server code or cancellation, and is counted as a parse error.
            Exception ex = e.getInnerException();
            if (ex == null) {
                Log.e("NotesSyncAdapter", "Sync note failed.", e);
                mSyncResult.stats.numParseExceptions++;
            } else if (ex instanceof MiCloudServerException) {
                throw (MiCloudServerException) ex;
            } else {
                Log.e("NotesSyncAdapter", "Sync note failed.", ex);
                if (ex instanceof IOException) {
                    mSyncResult.stats.numIoExceptions++;
                } else if (ex instanceof AuthenticationFailureException) {
                    mSyncResult.stats.numAuthExceptions++;
                    // Auth failures are counted and then rethrown as HTTP-style server errors: 401
                    // for failed authentication, 403 for denied access.
                    throw new MiCloudServerException(401);
                } else if (ex instanceof AccessDeniedException) {
                    mSyncResult.stats.numAuthExceptions++;
                    throw new MiCloudServerException(403);
                } else {
                    mSyncResult.stats.numParseExceptions++;
                }
            }
        }
    }

    /**
     * Returns true only when both the account record and the stored preference say a sync has
     * happened. For example, account true with preference false gives false. When the account says
     * it has never synced, the preference is also reset to false, so the two agree on the next
     * run.
     */
    private boolean hasSyncedBefore(AccountEntity account) {
        boolean isSynced = false;
        if (account.hasSyncedBefore()) {
            if (NotesUtils.getSyncedBefore(mContext)) {
                isSynced = true;
            }
        } else {
            NotesUtils.setSyncedBefore(mContext, false);
        }
        return isSynced;
    }
}
