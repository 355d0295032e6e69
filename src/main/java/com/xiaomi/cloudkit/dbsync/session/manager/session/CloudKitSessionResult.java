/*
 * Session outcome built only through three factories: cancel and failure record a succeeded size
 * of 0 and carry the caller's retry flag, while success carries the size and always sets needRetry
 * to false.
 */
package com.xiaomi.cloudkit.dbsync.session.manager.session;

public class CloudKitSessionResult extends CloudKitBaseSession.Result {
    public final long finishedSystemTimeMills;
    public final boolean needRetry;
    public final long succeedSize;

    private CloudKitSessionResult(ResultCode resultCode,
                                  long succeedSize,
                                  FailedReason failedReason, boolean needRetry) {
        super(resultCode, failedReason);
        // Wall-clock time taken when the result object is built, not when it is delivered to
        // listeners.
        this.finishedSystemTimeMills = System.currentTimeMillis();
        this.needRetry = needRetry;
        this.succeedSize = succeedSize;
    }

    public static CloudKitSessionResult buildCancelResult(boolean needRetry) {
        return new CloudKitSessionResult(ResultCode.RESULT_CODE_CANCELED, 0L, null, needRetry);
    }

    /**
     * The failure reason may be null, since it is passed through unchecked.
     */
    public static CloudKitSessionResult buildFailureResult(FailedReason reason, boolean needRetry) {
        return new CloudKitSessionResult(ResultCode.RESULT_CODE_FAILED, 0L, reason, needRetry);
    }

    public static CloudKitSessionResult buildSuccessResult(long succeedSize) {
        return new CloudKitSessionResult(ResultCode.RESULT_CODE_SUCCESSED, succeedSize, null, false);
    }


    @Override
    public String toString() {
        return "CloudKitResult{" +
                "needRetry=" + needRetry +
                ", succeedSize=" + succeedSize +
                ", finishedSystemTimeMills=" + finishedSystemTimeMills +
                "} " + super.toString();
    }
}
