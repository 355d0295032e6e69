// Stand-in for the maker's notification channel helper.
package miui.cloud.app;

public class NotificationChannelAdapter {
}
