package com.miui.cloudservice.contacts;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.io.IOException;

/**
 * The sync key of the account's my card (the contacts profile), kept as decimal text in the
 * profile's sync state the way ContactsSyncAdapter keeps the contacts' key; 0 when there is none.
 */
public class MicardSyncUtil {
    public static long getSyncWatermark(Context context, Account account) throws IOException {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY_URI);
        if (client == null) {
            throw new IOException("no contacts provider");
        }
        try {
            byte[] data = ContactsContract.ProfileSyncState.get(client, account);
            return data == null || data.length == 0 ? 0 : Long.parseLong(new String(data));
        } catch (RemoteException | NumberFormatException e) {
            throw new IOException("Can't get micard sync key", e);
        } finally {
            client.close();
        }
    }
}
