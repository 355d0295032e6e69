// Stand-in for the maker's notification helper: attaches the maker's additions (customized icon) to a notification.
package miui.cloud.app;

public class Notification {

    public static void addMiuiNotification(android.app.Notification notification) {
        new MiuiNotification().setCustomizedIcon(true).applyTo(notification);
    }
}
