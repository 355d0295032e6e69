// Stand-in for the maker's setup-wizard helpers miuix.provision.ProvisionUtils (obfuscated miuix.provision.a): device setup state and page style; the setup wizard's animation service is not on this machine, so its animations count as unsupported.
package miuix.provision;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public class ProvisionUtils {
    private static final String PREFS = "miuix_provision";

    private ProvisionUtils() {
    }

    public static boolean isSetupDone(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    /** Whether the setup wizard's page animations (its remote animation service) are available. */
    public static boolean isAnimSupported() {
        return false;
    }

    /** Animations are off when unsupported or when the animator duration scale is 0. */
    public static boolean isAnimDisabled(Context context) {
        return !isAnimSupported()
                || Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    /** The title sits at the bottom of its area only in the animated page style. */
    public static boolean isBottomTitle() {
        return isAnimSupported();
    }

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isTouchExplorationEnabled();
    }

    /** Shows the text button of a pair, or its icon twin in the animated page style; the other is gone. */
    public static void bindButtons(View textButton, View iconButton) {
        boolean icon = isAnimSupported();
        if (textButton != null) {
            textButton.setVisibility(icon ? View.GONE : View.VISIBLE);
        }
        if (iconButton != null) {
            iconButton.setVisibility(icon ? View.VISIBLE : View.GONE);
        }
    }

    /** Records whether the setup pages run in their accessible (non-animated) form. */
    public static void setAccessibilityState(Context context, boolean accessible) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("accessible", accessible).apply();
    }

    public static void setAccessibilityStateCompat(Context context, boolean accessible, boolean persist) {
        if (persist) {
            setAccessibilityState(context, accessible);
        }
    }
}
