package util;

import android.app.Application;
import android.content.Context;

/**
 * Which process of the app the code runs in.
 */
public class ProcessUtils {
    /** The main process is the one named after the package. */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
