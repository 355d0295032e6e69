// Stand-in for the maker's find-device status reader (the state the find-device stand-in keeps).
package miui.cloud.finddevice;

import android.content.Context;

public class FindDeviceStatusManagerProvider {

    /** The last status the find-device service recorded, read without waiting on the service. */
    public static boolean isLastStatusOpen(Context context) {
        return FindDeviceStatusManager.prefs(appContext(context)).getBoolean("open", false);
    }

    public static boolean isOpen(Context context) {
        FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(context);
        try {
            return manager.isOpen();
        } catch (Exception e) {
            return false;
        } finally {
            manager.release();
        }
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
