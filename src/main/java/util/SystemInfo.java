/*
 * Static readers of the process's uid, pid and name, plus wall-clock, boot-relative and formatted
 * times for request headers.
 */
package util;

import android.app.Application;
import android.os.Process;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The calling process and the clock, as the AI SDK's request headers carry them.
 */
public final class SystemInfo {
    /**
     * Read once at class load; a null name is handed out as an empty string.
     */
    private static final String MY_PROCESS_NAME = Application.getProcessName();

    private SystemInfo() {
    }

    public static int uid() {
        return Process.myUid();
    }

    public static int pid() {
        return Process.myPid();
    }

    public static String getMY_PROCESS_NAME() {
        return MY_PROCESS_NAME != null ? MY_PROCESS_NAME : "";
    }

    public static long timestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds since boot, including deep sleep; unlike timestamp it does not jump when the
     * wall clock is changed.
     */
    public static long sysBootMillis() {
        return SystemClock.elapsedRealtime();
    }

    public static String formatTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
