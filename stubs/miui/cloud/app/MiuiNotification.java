// Stand-in for the maker's notification additions: extras that the system notification UI reads, carried in Notification.extras.
package miui.cloud.app;

import android.app.Notification;

public class MiuiNotification {

    static final String EXTRA_CUSTOMIZED_ICON = "miui.customizedIcon";

    private boolean mCustomizedIcon;

    /** The extra that asks the notification UI to show the notification's actions. */
    public static String get_EXTRA_SHOW_ACTION() {
        return "miui.showAction";
    }

    public MiuiNotification setCustomizedIcon(boolean customizedIcon) {
        mCustomizedIcon = customizedIcon;
        return this;
    }

    /** Attaches these additions to the notification. */
    public void applyTo(Notification notification) {
        notification.extras.putBoolean(EXTRA_CUSTOMIZED_ICON, mCustomizedIcon);
    }
}
