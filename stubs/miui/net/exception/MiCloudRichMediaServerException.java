// Stand-in for the maker's request exception miui.net.exception.MiCloudRichMediaServerException: the cloud server answered with an HTTP error status.
package miui.net.exception;

public class MiCloudRichMediaServerException extends Exception {
    public final int statusCode;

    public MiCloudRichMediaServerException(int statusCode) {
        super("cloud server error " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
