// Stand-in for the maker's exception for sync info that can't be read.
package miui.cloud.sync;

public class SyncInfoUnavailableException extends Exception {
    public SyncInfoUnavailableException(String message) {
        super(message);
    }

    public SyncInfoUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
