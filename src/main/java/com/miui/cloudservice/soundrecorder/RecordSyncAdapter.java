package com.miui.cloudservice.soundrecorder;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;

import com.miui.cloudservice.PdcTableSyncAdapter;

/**
 * Keeps the sound recorder's list of recordings (the "records" provider: name, duration, date ...)
 * in the cloud (app "records", namespace "records").
 */
public class RecordSyncAdapter extends PdcTableSyncAdapter {
    private static final Uri RECORDS_URI = Uri.parse("content://records/records?caller_is_syncadapter=true");

    public RecordSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize, "records", "records", "sync_id", "sync_etag");
    }

    @Override
    protected Uri getTableUri(Account account) {
        return RECORDS_URI;
    }
}
