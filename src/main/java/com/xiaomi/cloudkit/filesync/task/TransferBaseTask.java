/*
 * Drives a single file transfer as a fixed sequence of steps and reports its progress to an
 * optional listener. The base task calls runStep repeatedly, and each call does the work for the
 * step it is given and returns the next one, moving from PERFORM_START through PREPARE and
 * TRANSFER_FILE to PERFORM_DONE. The subclass hooks onPrepare, onTransferFile and onTransferDone
 * do the real work. Progress updates replace the shared TaskProgressInfo and are posted to the
 * listener thread, at most one every two seconds except on completion. When the task ends with a
 * failure, the cause is turned into an error code and reason stored on the package's file info.
 */
package com.xiaomi.cloudkit.filesync.task;

import android.os.SystemClock;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.dbsync.schedule.CKPkgInfo;
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager;
import com.xiaomi.cloudkit.dbsync.server.protocol.ErrorCodes;
import com.xiaomi.cloudkit.dbsync.sqliteserver.dao.ProviderCaller;
import com.xiaomi.cloudkit.filesync.infos.TaskProgressInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;
import com.xiaomi.cloudkit.filesync.server.exception.OperationFailedException;
import com.xiaomi.cloudkit.filesync.server.protocol.CheckResponse;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestIOException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException;

import transfer.TransferException;

/**
 * T is the concrete file description, fixed at construction; the same instance is updated with the
 * transferred size as progress arrives.
 */
public abstract class TransferBaseTask<T extends TransferFileBaseInfo> extends RunOnNetworkTask {

    private final T transferFileInfo;

    private ProgressChangeListener progressChangeListener;
    /**
     * Replaced with a new instance on each accepted progress report; listener callbacks get
     * whichever instance is current when the posted runnable runs.
     */
    private TaskProgressInfo taskProgressInfo;

    private ProviderCaller providerCaller;
    /**
     * Starts at -2001 so the first report always passes the two-second throttle: elapsedRealtime
     * is never negative, so for example curTime 0 gives 0 - (-2001) = 2001, which is more than
     * 2000.
     */
    private long lastProgressTime = -2001;

    public interface ProgressChangeListener {
        void onProgressUpdate(TransferFileBaseInfo fileInfo, TaskProgressInfo progressInfo);
    }

    /**
     * Step markers that runStep compares by identity; the private constructor keeps the set to the
     * four instances declared here.
     */
    public static final class TransferTaskStep extends RunTaskStep {
        private TransferTaskStep(String step) {
            super(step);
        }

        public static final TransferTaskStep PERFORM_START = new TransferTaskStep("PERFORM_START");

        public static final TransferTaskStep PREPARE = new TransferTaskStep("PREPARE");
        public static final TransferTaskStep TRANSFER_FILE = new TransferTaskStep("TRANSFER_FILE");
        public static final TransferTaskStep PERFORM_DONE = new TransferTaskStep("PERFORM_DONE");
    }

    /**
     * A null file description is rejected up front. Initial progress starts at startPosition out
     * of the file's declared size and is flagged by whether the current step is a network-waiting
     * one.
     */
    public TransferBaseTask(NetworkTaskContext context, T transferFileBaseInfo, long startPosition) {
        super(context);
        if (transferFileBaseInfo == null) {
            throw new NullPointerException("transferFileBaseInfo can not be null. ");
        }
        this.transferFileInfo = transferFileBaseInfo;
        boolean isWaitingNetworkStep = NetworkTaskStep.isWaitingNetworkStep(getCurrentStep());
        this.taskProgressInfo = new TaskProgressInfo(startPosition
                , transferFileBaseInfo.getSize(), isWaitingNetworkStep);

    }

    /**
     * A failure is translated only when the error is a TaskFailedException with a non-null cause
     * and the scheduler knows the package; any other stop leaves the file info's fail fields
     * untouched.
     */
    @Override
    protected void onTaskEnd(boolean isCancel) {
        super.onTaskEnd(isCancel);
        StopInfo stopInfo = getStopInfo();
        if (stopInfo != null && stopInfo.error != null) {
            CKPkgInfo ckPkgInfo = SchedulingManager.INSTANCE
                    .getPkgInfoByPkgName(getTransferFileInfo().getPkg());
            if (ckPkgInfo != null) {
                if (stopInfo.error instanceof TaskFailedException) {
                    Throwable ex = stopInfo.error.getCause();
                    if (ex != null) {
                        // The cause, not the TaskFailedException itself, is checked against each
                        // type in order, and the first match picks the error code and its fixed
                        // message.
                        if (ex instanceof RequestBadResponseException) {
                            ckPkgInfo.getCkFileInfo().setFailReason(ErrorCodes.BAD_RESPONSE.getMessage());
                            ckPkgInfo.getCkFileInfo().setFailCode(ErrorCodes.BAD_RESPONSE.getCode());
                        } else if (ex instanceof InterruptedException) {
                            ckPkgInfo.getCkFileInfo().setFailReason(ErrorCodes.INTERRUPTED.getMessage());
                            ckPkgInfo.getCkFileInfo().setFailCode(ErrorCodes.INTERRUPTED.getCode());
                        } else if (ex instanceof RequestIOException) {
                            ckPkgInfo.getCkFileInfo().setFailReason(ErrorCodes.IO_ERROR.getMessage());
                            ckPkgInfo.getCkFileInfo().setFailCode(ErrorCodes.IO_ERROR.getCode());
                        } else if (ex instanceof RequestServiceNotAvailableException) {
                            ckPkgInfo.getCkFileInfo().setFailReason(ErrorCodes.SERVICE_NOT_AVAILABLE.getMessage());
                            ckPkgInfo.getCkFileInfo().setFailCode(ErrorCodes.SERVICE_NOT_AVAILABLE.getCode());
                        } else if (ex instanceof TransferException) {
                            Throwable cause = ex.getCause();
                            if (cause instanceof OperationFailedException) {
                                if (((OperationFailedException)cause).code == CheckResponse.ERROR_CLOUD_SPACE_FULL) {
                                    ckPkgInfo.getCkFileInfo().setFailReason(ErrorCodes.CLOUD_SPACE_FULL.getMessage());
                                    ckPkgInfo.getCkFileInfo().setFailCode(ErrorCodes.CLOUD_SPACE_FULL.getCode());
                                } else {
                                    ckPkgInfo.getCkFileInfo().setFailReason(stopInfo.error.getMessage());
                                    ckPkgInfo.getCkFileInfo().setFailCode(ErrorCodes.CK_SYNC_UNKNOWN_ERROR.getCode());
                                }
                            } else {
                                ckPkgInfo.getCkFileInfo().setFailReason(stopInfo.error.getMessage());
                                ckPkgInfo.getCkFileInfo().setFailCode(ErrorCodes.CK_SYNC_UNKNOWN_ERROR.getCode());
                            }
                        } else {
                            ckPkgInfo.getCkFileInfo().setFailReason(stopInfo.error.getMessage());
                            ckPkgInfo.getCkFileInfo().setFailCode(ErrorCodes.CK_SYNC_UNKNOWN_ERROR.getCode());
                        }
                    }
                }

            }
        }
    }

    public TaskProgressInfo getTaskProgressInfo() {
        return taskProgressInfo;
    }

    public T getTransferFileInfo() {
        //noinspection unchecked
        return transferFileInfo;
    }

    /**
     * Each call performs the action of the step that just completed and returns the next one. The
     * first call, with lastStep null, only returns PERFORM_START, and returning null after
     * performTransferDone ends the sequence. If an action throws, no next step is returned.
     */
    @Override
    protected RunTaskStep runStep(Network network, RunTaskStep lastStep) throws TaskFailedException, Network.NetworkNotAvailableException {

        if (lastStep == null) {
            return TransferTaskStep.PERFORM_START;
        } else if (TransferTaskStep.PERFORM_START == lastStep) {
            performTransferStarted();
            return TransferTaskStep.PREPARE;
        } else if (TransferTaskStep.PREPARE == lastStep) {
            prepare();
            return TransferTaskStep.TRANSFER_FILE;
        } else if (TransferTaskStep.TRANSFER_FILE == lastStep) {
            transferFile(network);
            return TransferTaskStep.PERFORM_DONE;
        } else if (TransferTaskStep.PERFORM_DONE == lastStep) {
            performTransferDone();
            return null;
        } else {
            throw new IllegalStateException("should not reach here");
        }
    }

    /**
     * The write follows checkInListenerThread, and the field is read only inside runnables passed
     * to postToListener.
     */
    public void setProgressChangeListener(ProgressChangeListener listener) {
        checkInListenerThread();
        progressChangeListener = listener;
    }

    /**
     * Created lazily and then reused, so the pkg of the first call wins: later calls return the
     * cached caller whatever pkg they pass.
     */
    protected ProviderCaller getProviderCaller(String pkg) {
        if (providerCaller == null) {
            providerCaller = new ProviderCaller(getContext(), pkg);
        }
        return providerCaller;
    }

    /**
     * The throttle check and every state update run inside the posted runnable, so
     * lastProgressTime, taskProgressInfo and the file's transfer size change only there. With
     * lastProgressTime 10000, a report at 11500 is dropped and one at 12001 is delivered; a report
     * whose position equals total is delivered at any time.
     */
    protected void reportProgress(final long position, final long total) {
        postToListener(new Runnable() {
            @Override
            public void run() {
                long curTime = SystemClock.elapsedRealtime();
                // report at most every 2 seconds, but always report completion
                if (curTime - lastProgressTime > 2000L || position >= total) {
                    CKLogger.i("TransferBaseTask", "position:" + position + " total:" + total);
                    //noinspection ConstantConditions
                    boolean isWaitingNetworkStep = NetworkTaskStep
                            .isWaitingNetworkStep(getCurrentStep());
                    taskProgressInfo = new TaskProgressInfo(position, total, isWaitingNetworkStep);
                    transferFileInfo.setTransferSize(position);
                    if (progressChangeListener != null) {
                        progressChangeListener.onProgressUpdate(transferFileInfo, taskProgressInfo);
                    }
                    lastProgressTime = curTime;
                }
            }
        });
    }

    private void prepare() throws TaskFailedException {
        CKLogger.i("TransferBaseTask", "prepare: " + transferFileInfo.getName());
        onPrepare(transferFileInfo);
    }

    private void transferFile(Network network) throws TaskFailedException, Network.NetworkNotAvailableException {
        CKLogger.i("TransferBaseTask", "transferFile: " + transferFileInfo.getName());
        onTransferFile(transferFileInfo, network);
    }

    /**
     * Posts the initial progress built in the constructor, so the listener sees the task begin
     * before any work is done.
     */
    private void performTransferStarted() {
        CKLogger.i("TransferBaseTask", "performTransferStarted: " + transferFileInfo.getName());
        postToListener(new Runnable() {
            @Override
            public void run() {
                if (progressChangeListener != null) {
                    progressChangeListener.onProgressUpdate(transferFileInfo, taskProgressInfo);
                }
            }
        });
    }

    /**
     * The subclass hook runs first. Only if it returns normally is the transfer size forced to the
     * full size and a final update posted, and that update reuses the current taskProgressInfo
     * rather than building a new one.
     */
    private void performTransferDone() throws TaskFailedException {
        CKLogger.i("TransferBaseTask", "performTransferDone: " + transferFileInfo.getName());
        onTransferDone(transferFileInfo);
        transferFileInfo.setTransferSize(transferFileInfo.getSize());
        postToListener(new Runnable() {
            @Override
            public void run() {
                if (progressChangeListener != null) {
                    progressChangeListener.onProgressUpdate(transferFileInfo, taskProgressInfo);
                }
            }
        });
    }

    /**
     * Subclass hooks, run once each by runStep in this order.
     */
    protected abstract void onPrepare(T transferFileInfo) throws TaskFailedException;

    protected abstract void onTransferFile(T transferFileInfo, Network network) throws TaskFailedException, Network.NetworkNotAvailableException;

    protected abstract void onTransferDone(T transferFileInfo) throws TaskFailedException;

}
