// Stand-in for the MiPush SDK's internal switch settings (obfuscated): boolean switches by id, kept
// in the app's preferences.
package d.g.j.e;

import android.content.Context;
import android.content.SharedPreferences;

public class e_2 {
    private static volatile e_2 instance;
    private final SharedPreferences prefs;

    private e_2(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("mipush_extra", Context.MODE_PRIVATE);
    }

    public static e_2 a(Context context) {
        if (instance == null) {
            synchronized (e_2.class) {
                if (instance == null) {
                    instance = new e_2(context);
                }
            }
        }
        return instance;
    }

    public boolean a(int key, boolean defaultValue) {
        return prefs.getBoolean(String.valueOf(key), defaultValue);
    }
}
