// Stand-in for the maker's request exception miui.net.exception.MiCloudServerException: the cloud server answered with an HTTP error status.
package miui.net.exception;

public class MiCloudServerException extends com.xiaomi.micloudsdk.exception.CloudServerException {
    public MiCloudServerException(int statusCode) {
        super(statusCode);
    }

    /** The statuses the cloud server answers on its own (the rest come from the network between). */
    public static boolean isBrivaTorServerException(int statusCode) {
        return statusCode == 400 || statusCode == 401 || statusCode == 403 || statusCode == 406
                || statusCode / 100 == 5;
    }
}
