package lib.cloud.core.privacy;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the user agreed to the cloud privacy terms: the system setting
 * "brivator_gdpr_permission_granted" that PrivacyHelper.setPrivacyGranted writes.
 */
public class PrivacyAgreement {
    public static boolean isAgreed(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "brivator_gdpr_permission_granted", 0) == 1;
    }
}
