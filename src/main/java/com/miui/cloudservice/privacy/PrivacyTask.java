/*
 * Sends a privacy status update off the main thread and reports the resulting status to an
 * optional listener. onPreExecute calls onTaskStart on the UI thread, and doInBackground makes the
 * request with the application context. onPostExecute then passes onTaskFinish either the server
 * status or a fallback derived from the locally stored state. The listener must be set before
 * execute, or onTaskStart will not reach it.
 */
package com.miui.cloudservice.privacy;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.xiaomi.micloudsdk.exception.CloudServerException;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class PrivacyTask extends AsyncTask<Void, Void, PrivacyResponse> {
    private OnPrivacyTaskListener mOnPrivacyTaskListener;
    private boolean mStatus;
    private Context mAppCtx;

    public PrivacyTask(Context context, boolean status) {
        // Keeps the application context, so the task holds no reference to an activity while the
        // request runs.
        mAppCtx = context.getApplicationContext();
        mStatus = status;
    }

    public void setOnPrivacyTaskListener(OnPrivacyTaskListener listener) {
        mOnPrivacyTaskListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        notifyTaskStart();
    }

    @Override
    protected PrivacyResponse doInBackground(Void... params) {
        // Stays null if any of the caught exceptions is thrown, and onPostExecute treats null as a
        // failed request.
        PrivacyResponse response = null;
        try {
            response = PrivacyHelper.requestUpdatePrivacyStatusOld(mAppCtx, mStatus);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CloudServerException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(PrivacyResponse privacyResponse) {
        super.onPostExecute(privacyResponse);
        if (privacyResponse == null) {
            Log.d("PrivacyTask", "response is null");
            // Fallback for a failed request, and also for a nonzero server code: report the
            // opposite of the locally stored denied flag, so a denied device reports false.
            notifyTaskFinish(!PrivacyHelper.isCloudPrivacyDenied(mAppCtx));
        } else {
            Log.d("PrivacyTask", privacyResponse.toString());
            if (privacyResponse.isSuccess()) {
                notifyTaskFinish(privacyResponse.getStatus());
            } else {
                notifyTaskFinish(!PrivacyHelper.isCloudPrivacyDenied(mAppCtx));
            }
        }
    }

    private void notifyTaskStart() {
        if (mOnPrivacyTaskListener != null) {
            mOnPrivacyTaskListener.onTaskStart();
        }
    }

    private void notifyTaskFinish(boolean result) {
        if (mOnPrivacyTaskListener != null) {
            mOnPrivacyTaskListener.onTaskFinish(result);
        }
    }

    public interface OnPrivacyTaskListener {
        void onTaskStart();
        void onTaskFinish(boolean status);
    }
}
