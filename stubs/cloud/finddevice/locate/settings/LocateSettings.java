// Stand-in for the device find-device service's locate options (locate at low battery, locate
// when powered off): a plain stand-in keeping them in Settings.Secure; this stand-in device offers both.
package cloud.finddevice.locate.settings;

import android.content.Context;
import android.provider.Settings;

public class LocateSettings {
    private static final String LOW_BATTERY = "find_device_low_battery_locate";
    private static final String POWER_OFF = "find_device_power_off_locate";

    public static boolean isLocateOptionsAvailable(Context context) {
        return true;
    }

    public static boolean isLowBatteryLocateOn(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), LOW_BATTERY, 0) == 1;
    }

    public static void setLowBatteryLocateOn(Context context, boolean on) {
        Settings.Secure.putInt(context.getContentResolver(), LOW_BATTERY, on ? 1 : 0);
    }

    public static boolean isPowerOffLocateOn(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), POWER_OFF, 0) == 1;
    }

    public static void setPowerOffLocateOn(Context context, boolean on) {
        Settings.Secure.putInt(context.getContentResolver(), POWER_OFF, on ? 1 : 0);
    }
}
