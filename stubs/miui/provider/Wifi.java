// Stand-in for the maker's Wi-Fi provider contract (saved networks, their sync state, shared networks).
package miui.provider;

import android.net.Uri;

public class Wifi {
    public static final String AUTHORITY = "wifi";
    public static final Uri CONTENT_URI = Uri.parse("content://wifi/wifi");
    /** The table as the sync adapter writes it. */
    public static final Uri WIFI_URI = CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();

    public static class SyncState {
        public static final Uri CONTENT_URI = Uri.parse("content://wifi/sync_state");
    }

    public static class WifiShare {
        public static final Uri CONTENT_URI = Uri.parse("content://wifi/wifi_share");
    }
}
