// Stand-in for the MiPush SDK's internal preferences helper, SharedPreferencesHelper: commits an editor.
package d.g.c.a.a;

import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    public static void commit(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
