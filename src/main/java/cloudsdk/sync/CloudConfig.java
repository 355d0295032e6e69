package cloudsdk.sync;

/**
 * Base URLs of the cloud service: the device API and the data API.
 */
public class CloudConfig {
    public static final String BASE_URL = "https://find.api.example";
    public static final String CLOUD_HOST = "https://data.cloud.example";
    /** The device API (the base of device management requests). */
    public static final String apiServerUrl = BASE_URL;
    /** The status service (device marks, storage status). */
    public static final String statusServerUrl = miui.cloud.CloudRequestUtils.URL_BRIVATOR_STATUS_BASE;

    /** The system version a device reports with its requests. */
    public static String getVersion() {
        return android.os.Build.VERSION.INCREMENTAL;
    }
}
