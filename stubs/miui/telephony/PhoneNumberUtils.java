// Stand-in for the maker's phone number utilities.
package miui.telephony;

public class PhoneNumberUtils {
}
