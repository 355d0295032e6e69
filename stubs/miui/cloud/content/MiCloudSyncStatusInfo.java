// Stand-in for the maker's per-authority sync status (last success, last failure and its message).
package miui.cloud.content;

public class MiCloudSyncStatusInfo {
    private final long mLastSuccessTime;
    private final long mLastFailureTime;
    private final String mLastResultMessage;

    public MiCloudSyncStatusInfo(long lastSuccessTime, long lastFailureTime, String lastResultMessage) {
        mLastSuccessTime = lastSuccessTime;
        mLastFailureTime = lastFailureTime;
        mLastResultMessage = lastResultMessage;
    }

    public long getLastSuccessTime() {
        return mLastSuccessTime;
    }

    public long getLastFailureTime() {
        return mLastFailureTime;
    }

    public String getLastResultMessage() {
        return mLastResultMessage;
    }

    /** The message as one of ContentResolver's SYNC_ERROR_* codes (0 when it is none of them). */
    public int convertLastSyncMesgToInt() {
        if (mLastResultMessage == null) {
            return 0;
        }
        try {
            return android.content.ContentResolver.syncErrorStringToInt(mLastResultMessage);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
