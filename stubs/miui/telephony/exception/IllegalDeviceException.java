// Stand-in for the maker's exception for a device whose id can't be read.
package miui.telephony.exception;

public class IllegalDeviceException extends Exception {
    public IllegalDeviceException() {
        super();
    }

    public IllegalDeviceException(String message) {
        super(message);
    }
}
