// Stand-in for the maker's broadcast helper.
package miui.cloud.common;

public class XBroadcast {
}
