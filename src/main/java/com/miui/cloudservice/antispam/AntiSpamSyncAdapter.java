package com.miui.cloudservice.antispam;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;

import com.miui.cloudservice.PdcTableSyncAdapter;

/**
 * Keeps the security center's block list (the "antispam" provider: blocked numbers and what they
 * block) in the cloud (app "antispam", namespace "blocklist").
 */
public class AntiSpamSyncAdapter extends PdcTableSyncAdapter {
    private static final Uri BLOCKLIST_URI = Uri.parse("content://antispam/blocklist?caller_is_syncadapter=true");

    public AntiSpamSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize, "antispam", "blocklist", "sync_id", "sync_etag");
    }

    @Override
    protected Uri getTableUri(Account account) {
        return BLOCKLIST_URI;
    }
}
