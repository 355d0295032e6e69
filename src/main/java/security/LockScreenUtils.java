package security;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.security.LockPatternHelper;

/**
 * The device's lock screen: whether it has a password, and the settings page that sets one.
 */
public class LockScreenUtils {
    public static boolean isLockScreenSet(Context context) {
        try {
            return LockPatternHelper.isPasswordSet(context);
        } catch (Exception e) {
            return false;
        }
    }

    /** The result comes back to the activity with request code 0. */
    public static void openLockScreenSettings(Activity activity) {
        activity.startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), 0);
    }
}
