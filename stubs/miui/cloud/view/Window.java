// Stand-in for the maker's window helper.
package miui.cloud.view;

public class Window {
}
