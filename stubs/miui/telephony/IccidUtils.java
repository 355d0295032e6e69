// Stand-in for the maker's ICCID utilities.
package miui.telephony;

public class IccidUtils {
}
