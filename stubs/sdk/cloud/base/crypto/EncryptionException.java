// Stand-in for the cloud SDK's request exception sdk.cloud.base.crypto.EncryptionException (imported
// under ten other package names too): the cloud server refused an encrypted request, with the HTTP
// status it answered (getStatusCode), or its answer could not be decrypted (status 0).
package sdk.cloud.base.crypto;

public class EncryptionException extends Exception {
    private final int statusCode;

    public EncryptionException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = 0;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
