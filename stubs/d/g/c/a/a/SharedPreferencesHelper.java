// Stand-in for the MiPush SDK's internal preferences helper, SharedPreferencesHelper: applies an editor's changes.
package d.g.c.a.a;

import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
