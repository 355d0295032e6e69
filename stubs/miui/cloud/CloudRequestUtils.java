// Stand-in for the maker's cloud request constants miui.cloud.CloudRequestUtils: service base URLs
// (hosts are replaced by the local cloud server, see SimpleRequest) and the cloud user agent.
package miui.cloud;

public class CloudRequestUtils {
    public static final String URL_BRIVATOR_STATUS_BASE = "https://status.cloud.example";
    public static final String URL_DEV_BASE = "https://dev.cloud.example";

    public static String getUserAgent() {
        return com.xiaomi.micloudsdk.utils.CloudUtils.getUserAgent();
    }
}
