// Stand-in for the maker's miuix.provision.InsetsHolder: the last window insets the setup pages saw, shared by all of them.
package miuix.provision;

import android.view.WindowInsets;

public class InsetsHolder {
    private static final InsetsHolder INSTANCE = new InsetsHolder();

    private int topInset;

    private InsetsHolder() {
    }

    public static InsetsHolder getInstance() {
        return INSTANCE;
    }

    public void updateInsets(WindowInsets insets) {
        topInset = insets.getSystemWindowInsetTop();
    }

    public int getTopInset() {
        return topInset;
    }
}
