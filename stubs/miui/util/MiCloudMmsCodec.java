// Stand-in for the maker's MMS codec.
package miui.util;

public class MiCloudMmsCodec {
}
