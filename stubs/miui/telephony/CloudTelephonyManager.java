// Stand-in for the maker's cloud telephony manager.
package miui.telephony;

public class CloudTelephonyManager {
}
