// Stand-in for the maker's notification wrapper.
package miui.cloud.app;

public class Notification {
}
