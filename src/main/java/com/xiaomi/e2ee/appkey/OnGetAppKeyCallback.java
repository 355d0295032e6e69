/*
 * Turns the asynchronous IGetAppKeyCallback into a blocking wait. The service delivers the result
 * through onGetAppKeyResult, while the caller's thread blocks in getResult until then, or for at
 * most 60 seconds. The result code, JSON and message are stored in fields before the latch is
 * released, and CountDownLatch makes those writes visible to the waiting thread. A nonzero code, a
 * timeout or a JSON failure become an ApiException, and a null JSON with code 0 yields null. One
 * latch serves one result, so reuse needs resetCountDown first.
 */
package com.xiaomi.e2ee.appkey;

import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import exception.ApiException;

public class OnGetAppKeyCallback extends IGetAppKeyCallback.Stub {
    private static final String TAG = "OnGetAppKeyCallback";
    private static final int REMOTE_CALL_TIMEOUT_DELAY = 60 * 1000;

    private CountDownLatch mCountDownLatch = new CountDownLatch(1);

    private String mAppKeyInfoJsonResult;
    private int mResultCode;
    private String mRemoteMessage;

    private void checkResultCode() throws ApiException {
        if (mResultCode != 0) {
            throw new ApiException(mResultCode, mRemoteMessage);
        }
    }

    private void setResult(String appKeyInfoJsonResult, int resultCode, String remoteMessage) {
        Log.i(TAG, "remote call success, result code is " + resultCode + ", message is " + remoteMessage);
        this.mResultCode = resultCode;
        this.mAppKeyInfoJsonResult = appKeyInfoJsonResult;
        this.mRemoteMessage = remoteMessage;

        mCountDownLatch.countDown();
    }

    private void waitForResult() throws InterruptedException, ApiException {
        boolean countDownResult = mCountDownLatch.await(REMOTE_CALL_TIMEOUT_DELAY, TimeUnit.MILLISECONDS);
        if (!countDownResult) {
            throw new ApiException(-200, "remote call timeout.");
        }
    }

    public AppKeyInfo getResult() throws RemoteException, InterruptedException, ApiException {
        try {
            waitForResult();
            checkResultCode();
            if (mAppKeyInfoJsonResult == null) {
                Log.i(TAG, "E2EE is close, return null");
                return null;
            }

            return AppKeyInfo.fromJson(AppKeyJsonDecoder.getInstance().decode(mAppKeyInfoJsonResult));
        } catch (JSONException e) {
            throw new ApiException(-300, e);
        }
    }

    @Override
    public void onGetAppKeyResult(String appKeyInfoJson, int result, String message) throws RemoteException {
        setResult(appKeyInfoJson, result, message);
    }

    public void resetCountDown() {
        // A used latch stays at zero, so without this await would return at once and getResult
        // would report the previous result's fields.
        mCountDownLatch = new CountDownLatch(1);
    }
}
