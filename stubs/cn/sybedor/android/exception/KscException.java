// Stand-in for the KSS client SDK's transfer error.
package cn.sybedor.android.exception;

public class KscException extends Exception {
    public KscException(String message, Throwable cause) {
        super(message, cause);
    }
}
