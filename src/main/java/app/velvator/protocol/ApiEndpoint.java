/*
 * Holds request and result-poll address pairs for the key protocol. sendRequest posts to url, and
 * pollResult then queries resultUrl with the returned resultId. The version endpoint has an empty
 * resultUrl because requestVelvaTorInfo reads its answer from the first response.
 */
package app.velvator.protocol;

public class ApiEndpoint {
    public final String resultUrl;
    public final String url;

    public ApiEndpoint(String url, String resultUrl) {
        this.url = url;
        this.resultUrl = resultUrl;
    }

    public static ApiEndpoint getVersionEndpoint = new ApiEndpoint("https://vault-api.example/api/getVersion", "");
    public static ApiEndpoint createMasterKeyEndpoint = new ApiEndpoint("https://vault-api.example/api/createMasterKey", "https://vault-api.example/api/createMasterKeyResult");
    public static ApiEndpoint restoreMasterKeyEndpoint = new ApiEndpoint("https://vault-api.example/api/restoreMasterKey", "https://vault-api.example/api/restoreMasterKeyResult");
    public static ApiEndpoint resetMasterKeyEndpoint = new ApiEndpoint("https://vault-api.example/api/resetMasterKey", "https://vault-api.example/api/resetMasterKeyResult");
    /**
     * No method in VelvaTorProtocolClient uses this endpoint.
     */
    public static ApiEndpoint changePasscodeEndpoint = new ApiEndpoint("https://vault-api.example/api/changePasscode", "https://vault-api.example/api/changePasscodeResult");
}
