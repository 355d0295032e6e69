/*
 * Turns an exception into a short failure message for the stat reports, keeping the text from a
 * known exception name onward or capping any other message at 256 characters.
 */
package com.xiaomi.cloudkit.filesync.stat;

public class StatUtils {

    private static String trimFailMessage(String failMsg) {
        // Only the first matching marker applies, checked in this order; e.g. "IOException:
        // RetriableException: timeout" becomes "RetriableException: timeout".
        if (failMsg.contains("RetriableException")) {
            return failMsg.substring(failMsg.indexOf("RetriableException"));
        } else if (failMsg.contains("UnretriableException")) {
            return failMsg.substring(failMsg.indexOf("UnretriableException"));
        } else if (failMsg.contains("SFSFileTransferClient$FileTransferException")) {
            return failMsg.substring(failMsg.indexOf("SFSFileTransferClient$FileTransferException"));
        } else {
            return failMsg.length() > 256 ? failMsg.substring(0, 256) : failMsg;
        }
    }

    public static String getFailMsgByException(Exception exception) {
        if (exception == null) {
            return null;
        }
        String errClassName = exception.getClass().getSimpleName();
        String failMsg = exception.getMessage();
        // An exception without a message is reported by its simple class name, e.g.
        // "SocketTimeoutException".
        if (failMsg == null) {
            return errClassName;
        }
        failMsg = trimFailMessage(failMsg);
        return failMsg;
    }

}
