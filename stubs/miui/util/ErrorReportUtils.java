// Stand-in for the maker's error report helper.
package miui.util;

public class ErrorReportUtils {
}
