/*
 * Turns a one-way callback into a blocking result. A subclass's callback calls setResult, which
 * stores the code and value and releases a one-shot latch. getResult waits for that latch for up
 * to 60 seconds, then throws ResultCodeException if the code is nonzero.
 */
package com.xiaomi.micloudkeybag;

import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class OnVelvaTorCallFinishedListener<T> extends IOnVelvaTorCallFinishedListener.Stub {
    private static final int REMOTE_CALL_TIMEOUT_DELAY = 60000;
    /**
     * The latch counts down once, so later getResult calls return at once and later setResult
     * calls only overwrite the stored values.
     */
    private CountDownLatch mCountDownLatch = new CountDownLatch(1);
    private T mResult;
    private int mResultCode;

    private void checkResultCode() throws ResultCodeException {
        int i = this.mResultCode;
        if (i != 0) {
            throw new ResultCodeException(i);
        }
    }

    private void waitForResult() throws InterruptedException, RemoteException {
        // The literal 60000 equals REMOTE_CALL_TIMEOUT_DELAY; a timeout is reported as a
        // RemoteException.
        if (!this.mCountDownLatch.await(60000, TimeUnit.MILLISECONDS)) {
            throw new RemoteException("remote call timeout");
        }
    }

    public T getResult() throws InterruptedException, RemoteException, ResultCodeException {
        waitForResult();
        checkResultCode();
        return this.mResult;
    }

    /**
     * These base versions throw, so a subclass overrides the callback it expects and calls
     * setResult from it.
     */
    @Override // com.xiaomi.micloudkeybag.IOnVelvaTorCallFinishedListener
    public void onDecryptFinished(int resultCode, byte[] out) {
        throw new RuntimeException("Not implemented!");
    }

    @Override // com.xiaomi.micloudkeybag.IOnVelvaTorCallFinishedListener
    public void onEncryptFinished(int resultCode, byte[] out) {
        throw new RuntimeException("Not implemented!");
    }

    @Override // com.xiaomi.micloudkeybag.IOnVelvaTorCallFinishedListener
    public void onIsSupportedFinished(int resultCode, boolean support) {
        throw new RuntimeException("Not implemented!");
    }

    protected void setResult(int resultCode, T result) {
        this.mResultCode = resultCode;
        // Both fields are written before countDown, and the latch makes them visible to the thread
        // returning from await without volatile fields.
        this.mResult = result;
        this.mCountDownLatch.countDown();
    }
}
