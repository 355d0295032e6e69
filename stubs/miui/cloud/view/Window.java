// Stand-in for the maker's window helper.
package miui.cloud.view;

public class Window {

    public static void setCloseOnTouchOutside(android.view.Window window, boolean close) {
        window.setCloseOnTouchOutside(close);
    }
}
