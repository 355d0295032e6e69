// Stand-in for the maker's request exception miui.net.exception.MiCloudParameterError: the server refused a parameter.
package miui.net.exception;

public class MiCloudParameterError extends Exception {
    public MiCloudParameterError(String message) {
        super(message);
    }
}
