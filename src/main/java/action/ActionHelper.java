package action;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import miui.cloud.common.XLogger;

/**
 * Guards and records the actions the assistant asks the app to run (ai.AIActionProvider).
 */
public class ActionHelper {
    /** Held by the assistant; declared by this app with protection level signature|privileged. */
    public static final String PERMISSION_AI_ACTION = "com.miui.cloudservice.permission.AI_ACTION";

    public static boolean checkPermission(Context context) {
        return context.checkCallingOrSelfPermission(PERMISSION_AI_ACTION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Records what the action the caller asked for came to: 0 done, -10 its page was already open,
     * -1 not an action of this app.
     */
    public static void runAction(Context context, Bundle bundle, int status) {
        XLogger.info("ActionHelper", "action %s: status %d", bundle.getString("type"), status);
    }
}
