package cloudsdk.sync;

/**
 * Base URLs of the cloud service: the device API and the data API.
 */
public class CloudConfig {
    public static final String BASE_URL = "https://find.api.example";
    public static final String CLOUD_HOST = "https://data.cloud.example";
}
