// Stand-in for the maker's cloud request constants (service base URLs; the request layer points their host at the local cloud server) and the user agent.
package miui.cloud;

import android.os.Build;

public class CloudRequestUtils {

    public static final String URL_BRIVATOR_STATUS_BASE = "https://status.cloud.example";
    public static final String URL_DEV_BASE = "https://dev.cloud.example";

    /** Device model and system version, as the servers log the client. */
    public static String getUserAgent() {
        return Build.MODEL + "; MIUI/" + Build.VERSION.INCREMENTAL + " E/" + Build.VERSION.RELEASE;
    }
}
