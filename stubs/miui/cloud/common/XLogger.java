// Stand-in for the maker's logger (levels, formatted and plain, pluggable sender).
package miui.cloud.common;

import android.util.Log;

import java.util.IllegalFormatException;

public class XLogger {

    /** Receives every line the logger writes. */
    public interface LogSender {
        void sendLog(int priority, String tag, String msg);
    }

    private static volatile LogSender sLogSender = new LogSender() {
        @Override
        public void sendLog(int priority, String tag, String msg) {
            Log.println(priority, tag, msg);
        }
    };

    public static void setLogSender(LogSender sender) {
        if (sender != null) {
            sLogSender = sender;
        }
    }

    // Plain forms: the tag is the calling class, the arguments are joined with spaces.

    public static void log(Object... args) {
        send(Log.INFO, callerTag(), join(args));
    }

    public static void logv(Object... args) {
        send(Log.VERBOSE, callerTag(), join(args));
    }

    public static void logd(Object... args) {
        send(Log.DEBUG, callerTag(), join(args));
    }

    public static void logi(Object... args) {
        send(Log.INFO, callerTag(), join(args));
    }

    public static void logw(Object... args) {
        send(Log.WARN, callerTag(), join(args));
    }

    public static void loge(Object... args) {
        send(Log.ERROR, callerTag(), join(args));
    }

    // Tagged forms: the message is String.format(format, args).

    public static void verbose(String tag, String format, Object... args) {
        send(Log.VERBOSE, tag, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        send(Log.DEBUG, tag, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        send(Log.INFO, tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        send(Log.WARN, tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        send(Log.ERROR, tag, format(format, args));
    }

    private static void send(int priority, String tag, String msg) {
        sLogSender.sendLog(priority, tag == null ? "XLogger" : tag, msg);
    }

    /**
     * A trailing Throwable gets its stack appended only when the format has no % at all. For
     * example, format("failed", ex) gives "failed" plus the stack of ex, while format("failed %s",
     * ex) gives only the formatted text.
     */
    static String format(String format, Object... args) {
        if (format == null) {
            return join(args);
        }
        if (args == null || args.length == 0) {
            return format;
        }
        Throwable last = args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        String msg;
        try {
            msg = String.format(format, args);
        } catch (IllegalFormatException e) {
            msg = format + " " + join(args);
            last = null;
        }
        // A throwable given beyond the format's placeholders still shows its stack.
        return last != null && !format.contains("%") ? msg + '\n' + Log.getStackTraceString(last) : msg;
    }

    static String join(Object... args) {
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }

    /**
     * The tag is the simple class name of the first stack frame outside the miui.cloud and
     * miui.util packages, cut at the first $, so com.a.Foo$1 gives Foo.
     */
    private static String callerTag() {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            String cls = e.getClassName();
            if (!cls.startsWith("miui.cloud.") && !cls.startsWith("miui.util.")) {
                String simple = cls.substring(cls.lastIndexOf('.') + 1);
                int inner = simple.indexOf('$');
                return inner > 0 ? simple.substring(0, inner) : simple;
            }
        }
        return "XLogger";
    }
}
