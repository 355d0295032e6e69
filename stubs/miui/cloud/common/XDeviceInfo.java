// Stand-in for the maker's device info (key store type, FIDO).
package miui.cloud.common;

public class XDeviceInfo {
}
