// Stand-in for the maker's telephony manager.
package miui.telephony;

public class TelephonyManager {
}
