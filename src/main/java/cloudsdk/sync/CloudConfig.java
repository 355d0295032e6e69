package cloudsdk.sync;

/**
 * Base URL of the cloud service's device API.
 */
public class CloudConfig {
    public static final String BASE_URL = "https://find.api.example";
}
