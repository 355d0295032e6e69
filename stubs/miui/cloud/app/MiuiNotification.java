// Stand-in for the maker's notification extras.
package miui.cloud.app;

public class MiuiNotification {
}
