// Stand-in for the maker's SDK helper.
package miui.external;

public class SdkHelper {
}
