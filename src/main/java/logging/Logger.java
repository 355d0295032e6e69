package logging;

import android.util.Log;

/**
 * The app's logger. Every method takes the parts of one line: a leading tag-like string and the
 * message parts are joined with spaces, and a Throwable part adds its stack trace.
 */
public class Logger {
    private static final String TAG = "CloudService";
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    /** Prints one line under the caller's own tag. */
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    private static void print(int priority, Object... parts) {
        StringBuilder sb = new StringBuilder();
        Throwable throwable = null;
        for (Object part : parts) {
            if (part instanceof Throwable && throwable == null) {
                throwable = (Throwable) part;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        if (throwable != null) {
            sb.append('\n').append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, TAG, sb.toString());
    }

    public static void verbose(Object... parts) {
        print(Log.VERBOSE, parts);
    }

    public static void debug(Object... parts) {
        print(Log.DEBUG, parts);
    }

    public static void d(Object... parts) {
        print(Log.DEBUG, parts);
    }

    public static void log(Object... parts) {
        print(Log.INFO, parts);
    }

    public static void info(Object... parts) {
        print(Log.INFO, parts);
    }

    public static void infoParts(Object... parts) {
        print(Log.INFO, parts);
    }

    public static void i(Object... parts) {
        print(Log.INFO, parts);
    }

    public static void warn(Object... parts) {
        print(Log.WARN, parts);
    }

    public static void w(Object... parts) {
        print(Log.WARN, parts);
    }

    public static void error(Object... parts) {
        print(Log.ERROR, parts);
    }

    public static void e(Object... parts) {
        print(Log.ERROR, parts);
    }
}
