// Stand-in for the maker's multi-user helper.
package miui.cloud.os;

import android.os.UserHandle;

public class MultiuserUtils {

    public static int myUserId() {
        return UserHandle.myUserId();
    }

    public static int get_USER_OWNER() {
        return UserHandle.USER_SYSTEM;
    }
}
