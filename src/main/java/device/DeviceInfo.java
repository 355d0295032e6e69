package device;

import android.content.res.Resources;

/**
 * The device's size level: 1 for a phone-sized screen, 2 for a large one (smallest width of 600dp
 * or more), where preference rows are shown as separated items.
 */
public class DeviceInfo {
    public static int getLevel() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }
}
