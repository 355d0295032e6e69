// Stand-in for the phone's Wi-Fi settings provider (authority "wifi"), a host program that
// Robolectric lacks: the saved networks (table wifi), the account's sync marker (sync_state) and the
// shared networks (wifi_share). A network the user saves or changes waits for upload (sync_state
// 0), one the user deletes is only marked deleted; what the sync adapter writes is synced (2).
package localprovider;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

public class WifiProvider extends TableProvider {
    private static final String NETWORK_COLUMNS = "uuid TEXT, marker INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
            + " sync_state INTEGER DEFAULT 0, account TEXT, longitude TEXT, latitude TEXT, ssid TEXT, bssid TEXT, psk TEXT,"
            + " wepkey0 TEXT, wepkey1 TEXT, wepkey2 TEXT, wepkey3 TEXT, wep_tx_keyidx INTEGER DEFAULT 0,"
            + " scan_ssid INTEGER DEFAULT 0, adhoc INTEGER DEFAULT 0, keyMgmt TEXT, proto TEXT, authAlg TEXT,"
            + " pairwise TEXT, groupCipher TEXT, eap TEXT, phase2 TEXT, identity TEXT, anonymousIdentity TEXT,"
            + " password TEXT, clientCert TEXT, privateKey TEXT, caCert TEXT, clientCertFile TEXT,"
            + " privateKeyFile TEXT, caCertFile TEXT, share_state INTEGER DEFAULT 0";

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE wifi (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + NETWORK_COLUMNS + ")",
            "CREATE TABLE sync_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, marker INTEGER DEFAULT 0)",
            "CREATE TABLE wifi_share (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + NETWORK_COLUMNS
                    + ", share_feedback INTEGER DEFAULT 0, share_upate_time INTEGER DEFAULT 0,"
                    + " share_connect_state INTEGER DEFAULT 0)",
        };
    }

    private ContentValues withState(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        if ("wifi".equals(table(uri)) && !v.containsKey("sync_state")) {
            v.put("sync_state", isSyncAdapter(uri) ? 2 : 0);
        }
        return v;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return super.insert(uri, withState(uri, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(uri, withState(uri, values), selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if ("wifi".equals(table(uri)) && !isSyncAdapter(uri)) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            return update(uri, deleted, selection, selectionArgs);
        }
        return super.delete(uri, selection, selectionArgs);
    }
}
