// Stand-in for the maker's phone number helper (masking numbers in logs).
package miui.telephony;

public class PhoneNumberUtils {

    /** Keeps {@code keep} characters at each end of the number and masks the rest with '*'. */
    public static String maskPhoneNumber(String number, int keep) {
        if (number == null || number.length() <= 2 * keep) {
            return number;
        }
        StringBuilder sb = new StringBuilder(number.substring(0, keep));
        for (int i = keep; i < number.length() - keep; i++) {
            sb.append('*');
        }
        return sb.append(number.substring(number.length() - keep)).toString();
    }
}
