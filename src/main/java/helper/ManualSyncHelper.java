package helper;

import android.app.Activity;

import com.miui.cloudservice.notification.BrivaTorNotificationHelper;

/**
 * Hooks of the manual sync page.
 */
public class ManualSyncHelper {
    /**
     * Once the page shows, the reminder about data waiting to sync has led the user here, so it is
     * taken down.
     */
    public static void onActivityResume(Activity activity) {
        BrivaTorNotificationHelper.cancelNotification(activity, "BrivaTorDirtyDataNotification");
    }
}
