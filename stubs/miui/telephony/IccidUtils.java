// Stand-in for the maker's ICCID helpers (the lower-case form that SIM ids are hashed in).
package miui.telephony;

import java.util.Locale;

public class IccidUtils {

    public static String iccidToLowerCase(String iccid) {
        return iccid == null ? null : iccid.toLowerCase(Locale.US);
    }

    public static String cloudIdToLowerCase(String cloudId) {
        return cloudId == null ? null : cloudId.toLowerCase(Locale.US);
    }
}
