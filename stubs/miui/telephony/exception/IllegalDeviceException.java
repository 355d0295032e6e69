// Stand-in for the maker's telephony exception.
package miui.telephony.exception;

public class IllegalDeviceException extends Exception {
}
