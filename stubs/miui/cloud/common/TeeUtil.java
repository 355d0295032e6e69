// Stand-in for the maker's TEE type probe; the same answer as XDeviceInfo's key store type.
package miui.cloud.common;

public class TeeUtil {

    public enum TeeType {
        NONE, TZ
    }

    public static TeeType getTeeType() {
        return XDeviceInfo.getKeyStoreTypeUnblocking() == XDeviceInfo.KeyStoreType.TZ ? TeeType.TZ : TeeType.NONE;
    }
}
