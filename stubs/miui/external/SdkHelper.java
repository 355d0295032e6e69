// Stand-in for the maker's SDK helper: whether the system is the maker's (its UI version property is set).
package miui.external;

import android.os.SystemProperties;
import android.text.TextUtils;

public class SdkHelper {

    public static boolean isMiuiSystem() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.code", ""));
    }
}
