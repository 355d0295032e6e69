// Stand-in for the MiPush SDK's internal preferences helper (obfuscated): commits an editor.
package d.g.c.a.a;

import android.content.SharedPreferences;

public class l {
    public static void a(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
