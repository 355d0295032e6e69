// Stand-in for the maker's device id library lib.device.DeviceInfoUtil: the device's id (DeviceIdentifier).
package lib.device;

import android.content.Context;

public class DeviceInfoUtil {
    public static String getDeviceInfo(Context context) {
        return DeviceIdentifier.get(context).getId();
    }
}
