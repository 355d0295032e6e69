// Stand-in for the maker's error report service client: the report goes to the log (no report service is rebuilt).
package miui.util;

import android.content.Context;

import miui.cloud.common.XLogger;

public class ErrorReportUtils {

    public static void sendExceptionErrorReport(Context context, Throwable e) {
        XLogger.error("ErrorReport", "%s: exception report", context.getPackageName(), e);
        XLogger.loge(e);
    }
}
