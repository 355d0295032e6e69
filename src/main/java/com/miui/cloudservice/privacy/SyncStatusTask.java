/*
 * Sends a sync status change to the server and records the answer as the privacy grant.
 * onPreExecute reports the start to the listener on the main thread, and doInBackground calls
 * PrivacyHelper.setSyncStatus. onPostExecute writes the returned status to the grant setting and
 * passes it to the listener.
 */
package com.miui.cloudservice.privacy;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import sdk.cloud.base.crypto.EncryptionException;
import miui.cloud.common.XLogger;

import com.miui.cloudservice.network.error.HttpResponseException;
import org.json.JSONException;

public class SyncStatusTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private boolean enable;

    /**
     * Optional; when no listener is set, onStart and onResult are skipped.
     */
    private SyncStatusListener listener;

    public interface SyncStatusListener {
        void onStart();
        void onResult(boolean enable);
    }

    public SyncStatusTask(Context context, boolean enable) {
        this.context = context.getApplicationContext();
        this.enable = enable;
    }

    /**
     * Must be set before execute for onStart to be seen, since onPreExecute runs inside execute.
     */
    public void setListener(SyncStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        notifyStart();
    }

    @Override
    protected Boolean doInBackground(Void... arg) {
        try {
            return PrivacyHelper.setSyncStatus(context, enable);
        } catch (EncryptionException e) {
            XLogger.loge(e);
        } catch (BadPaddingException e) {
            XLogger.loge(e);
        } catch (IOException e) {
            XLogger.loge(e);
        } catch (IllegalBlockSizeException e) {
            XLogger.loge(e);
        } catch (HttpResponseException e) {
            XLogger.loge(e);
        } catch (JSONException e) {
            XLogger.loge(e);
        }
        // Any caught failure yields false, so onPostExecute then records the grant as off.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean enable) {
        super.onPostExecute(enable);
        // Runs on the main thread and writes 1 when the server reported ON, otherwise 0.
        PrivacyHelper.setPrivacyGranted(context, enable);
        notifyResult(enable);
    }

    private void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    private void notifyResult(boolean enable) {
        if (listener != null) {
            listener.onResult(enable);
        }
    }
}
