// Stand-in for the maker's MiProfile helpers (number form, photo file names).
package miui.provider;

import android.telephony.PhoneNumberUtils;

public class MiProfileResult {

    /** The number with only its digits and a leading '+'. */
    public static String normalizeNumber(String number) {
        return number == null ? null : PhoneNumberUtils.normalizeNumber(number);
    }

    public static String getMiProfileFileName(String sourceId, String type) {
        return sourceId + "_" + type;
    }
}
