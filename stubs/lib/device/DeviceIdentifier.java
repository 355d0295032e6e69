// Stand-in for the maker's device id library lib.device.DeviceIdentifier: the device id of a device
// without telephony, Android's ANDROID_ID (null while it isn't known).
package lib.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdentifier {
    private final Context context;

    private DeviceIdentifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceIdentifier get(Context context) {
        return new DeviceIdentifier(context);
    }

    public String getId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
