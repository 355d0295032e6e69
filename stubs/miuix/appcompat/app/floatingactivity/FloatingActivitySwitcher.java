// Stand-in for the maker's miuix.appcompat.app.floatingactivity switcher (obfuscated floatingactivity.c): shows an activity as a floating window over the one below.
package miuix.appcompat.app.floatingactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class FloatingActivitySwitcher {
    private FloatingActivitySwitcher() {
    }

    /** Dims what lies behind the activity's window, so it floats over the previous screen. */
    public static void install(Activity activity, Bundle savedInstanceState) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setDimAmount(0.3f);
    }
}
