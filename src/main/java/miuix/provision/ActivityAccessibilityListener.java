/*
 * Mirrors touch-exploration changes into the provisioning accessibility state, inverted. When
 * exploration turns off, the state is set to true, and on Android 10 and below the compat setter
 * is also called. When it turns on, the state is set to false.
 */
package miuix.provision;

import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

class ActivityAccessibilityListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    final ProvisionActivity activity;

    @Override
    public void onTouchExplorationStateChanged(boolean accessibilityEnabled) {
        Log.i("ProvisionBaseActivity", "onTouchExplorationStateChanged enabled=" + accessibilityEnabled);
        if (!accessibilityEnabled) {
            ProvisionUtils.setAccessibilityState(this.activity, true);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                ProvisionUtils.setAccessibilityStateCompat(this.activity, true, true);
                return;
            }
            return;
        }
        ProvisionUtils.setAccessibilityState(this.activity, false);
    }

    ActivityAccessibilityListener(ProvisionActivity activity) {
        this.activity = activity;
    }
}
