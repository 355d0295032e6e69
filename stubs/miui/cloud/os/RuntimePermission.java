// Stand-in for the maker's runtime permission check.
package miui.cloud.os;

import android.content.Context;
import android.content.pm.PackageManager;

public class RuntimePermission {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
