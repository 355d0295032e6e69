/*
 * Stores byte values per account and key in the private preferences file call_log_sync_keys, as
 * Base64 text without line breaks; get returns null for a key that was never set.
 */
package com.miui.cloudservice.calllog;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The call log sync state of each bind id of an account.
 */
public class SyncKeyStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("call_log_sync_keys", Context.MODE_PRIVATE);
    }

    public static byte[] get(Context context, Account account, String key) {
        // Entries are named account name, slash, key, so account u1 with key 7 is stored under
        // u1/7 and accounts never share a value.
        String value = prefs(context).getString(account.name + "/" + key, null);
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    public static void set(Context context, Account account, String key, byte[] value) {
        // commit writes synchronously, so the value is on disk once set returns.
        prefs(context).edit().putString(account.name + "/" + key, Base64.encodeToString(value, Base64.NO_WRAP)).commit();
    }
}
