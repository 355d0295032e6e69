/*
 * Keeps one manager per application context, which checks whether the signed-in account syncs the
 * clipboard authority and downloads the shared clipboard's records through PdcSyncer. The download
 * keeps only the text of the last normal record it receives, and a resync clears it. After a
 * complete download, that text, if any, replaces this device's primary clip. A failed download
 * leaves the clipboard as it was and throws.
 */
package com.miui.cloudservice.clipboard;

import android.accounts.Account;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;

import com.xiaomi.micloudsdk.pdc.Pdc4SyncServerAdapter;
import com.xiaomi.opensdk.exception.UnretriableException;
import com.xiaomi.opensdk.pdc.Constants;
import com.xiaomi.opensdk.pdc.PdcSyncer;
import com.xiaomi.opensdk.pdc.SyncRecord;

import miui.accounts.ExtraAccountManager;

/**
 * The clipboard that the account's devices share: its texts are records of the personal data
 * cloud ("clipboard" app and namespace, the push tag brivator.kit.clipboard.clipboard.sync); the
 * newest one downloaded becomes this device's clipboard.
 */
public class ClipboardSyncManager {
    public static final String AUTHORITY = "clipboard";
    private static ClipboardSyncManager sInstance;
    private final Context mContext;

    private ClipboardSyncManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ClipboardSyncManager getInstance(Context context) {
        // A call with a different application context replaces the cached manager, so the instance
        // always holds the current application context.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new ClipboardSyncManager(context);
        }
        return sInstance;
    }

    /** On while the signed-in account syncs the clipboard. */
    public boolean isEnabled() {
        Account account = ExtraAccountManager.getXiaomiAccount(mContext);
        return account != null && ContentResolver.getSyncAutomatically(account, AUTHORITY);
    }

    public void downloadClipboard() throws UnretriableException {
        // The anonymous client cannot assign a local variable, so the text passes out through this
        // one-element array; null means nothing to set.
        final String[] text = new String[1];
        boolean done = new PdcSyncer(mContext).download(new Pdc4SyncServerAdapter("clipboard", "clipboard"),
                new PdcSyncer.DownloadClient() {
                    public boolean onBeginDownload() {
                        return true;
                    }

                    public void onEndDownload() {
                    }

                    public void onServiceUnavailable(long retryInMs) {
                    }

                    // A resync starts the download over, so text from before it must not be
                    // applied.
                    public void onResync() {
                        text[0] = null;
                    }

                    public boolean onRecordDownloaded(SyncRecord record) {
                        // Each normal record overwrites the text, so the last one received wins;
                        // other statuses and records without content leave it as it was.
                        if (record.status == Constants.RecordStatus.NORMAL && record.contentJson != null) {
                            text[0] = record.contentJson.optString("text", null);
                        }
                        return true;
                    }
                });
        // The clipboard is only changed after the whole download has succeeded.
        if (!done) {
            throw new UnretriableException("clipboard download failed", null);
        }
        // When no record carried text, the current clip stays.
        if (text[0] != null) {
            ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("clipboard", text[0]));
        }
    }
}
