// Stand-in for the maker's telephony manager.
package miui.cloud.telephony;

public class TelephonyManager {
}
