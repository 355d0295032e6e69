// Stand-in for the MiPush SDK's internal switch settings, SwitchSettings: boolean switches by id, kept
// in the app's preferences.
package d.g.j.e;

import android.content.Context;
import android.content.SharedPreferences;

public class SwitchSettings {
    private static volatile SwitchSettings instance;
    private final SharedPreferences prefs;

    private SwitchSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("mipush_extra", Context.MODE_PRIVATE);
    }

    public static SwitchSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (SwitchSettings.class) {
                if (instance == null) {
                    instance = new SwitchSettings(context);
                }
            }
        }
        return instance;
    }

    public boolean isEnabled(int key, boolean defaultValue) {
        return prefs.getBoolean(String.valueOf(key), defaultValue);
    }
}
