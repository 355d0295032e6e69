// Stand-in for the maker's TEE type probe.
package miui.cloud.common;

public class TeeUtil {
}
