/*
 * Saves whether the user was verified, with the time of the last change, in the private
 * preferences file "e2ee_verify_state", and reads the flag back, defaulting to false when nothing
 * was saved.
 */
package verify;

import android.content.Context;

/**
 * Remembers that the user proved it's them on this device.
 */
public class VerifyStateHelper {
    public static void setVerified(Context context, boolean verified) {
        context.getSharedPreferences("e2ee_verify_state", Context.MODE_PRIVATE).edit()
                .putBoolean("verified", verified).putLong("time", System.currentTimeMillis()).commit();
    }

    public static boolean isVerified(Context context) {
        return context.getSharedPreferences("e2ee_verify_state", Context.MODE_PRIVATE).getBoolean("verified", false);
    }
}
