/*
 * Queries on a background thread whether find-device is open, and maps the answer or an exception
 * to a FindDeviceStatus.
 */
package com.miui.cloudservice.sharing.status;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import miui.cloud.common.XLogger;
import miui.cloud.finddevice.FindDeviceStatusManager;

public class FindDeviceStatusTask extends AsyncTask<Void, Void, FindDeviceStatus> {
    private Context appContext;

    public FindDeviceStatusTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected FindDeviceStatus doInBackground(Void... params) {
        FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(appContext);
        FindDeviceStatus status = null;
        try {
            if (manager.isOpen()) {
                status = FindDeviceStatus.STATUS_OPEN;
            } else {
                status = FindDeviceStatus.STATUS_CLOSE;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared, so later code on this thread
            // can still see it.
            Thread.currentThread().interrupt();
            status = FindDeviceStatus.STATUS_LOAD_OTHER_ERROR;
        } catch (RemoteException e) {
            XLogger.loge(e);
            // Remote call failures are logged and reported separately from interruption.
            status = FindDeviceStatus.STATUS_LOAD_RPC_ERROR;
        } finally {
            // Runs on every path, so the manager obtained above is released even after an
            // exception.
            manager.release();
        }
        return status;
    }
}
