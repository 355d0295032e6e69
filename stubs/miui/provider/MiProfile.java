// Stand-in for the maker's MiProfile contract (profiles of the contacts provider) and its feature switch.
package miui.provider;

import android.net.Uri;
import android.os.SystemProperties;

public class MiProfile {
    public static final Uri MIPROFILE_URI = Uri.parse("content://com.android.contacts/miprofile");
    public static final Uri MIPROFILE_NUMBERS_URI = Uri.parse("content://com.android.contacts/miprofile_numbers");

    public static boolean isEnabled() {
        return SystemProperties.getBoolean("ro.miui.miprofile", false);
    }
}
