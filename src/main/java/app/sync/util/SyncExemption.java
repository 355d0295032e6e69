package app.sync.util;

import android.os.SystemProperties;

/**
 * Exemptions from the system sync switches, set for tests and debugging as the boolean system
 * property "persist.sys.cloud.&lt;key&gt;".
 */
public class SyncExemption {
    public static boolean isExempt(String key) {
        return SystemProperties.getBoolean("persist.sys.cloud." + key, false);
    }
}
