/*
 * Reads on a background thread whether device finding is on, mapping interruption and remote-call
 * errors to separate statuses. The status manager is obtained and released within each run.
 */
package com.miui.cloudservice.model.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import miui.cloud.common.XLogger;
import miui.cloud.finddevice.FindDeviceStatusManager;

public class QueryFindDeviceStatusTask extends AsyncTask<Void, Void, FindDeviceStatus> {

    private Context appContext;

    public QueryFindDeviceStatusTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected FindDeviceStatus doInBackground(Void... params) {
        FindDeviceStatusManager statusManager = FindDeviceStatusManager.obtain(appContext);
        FindDeviceStatus status;
        try {
            status = statusManager.isOpen() ? FindDeviceStatus.STATUS_OPEN : FindDeviceStatus.STATUS_CLOSE;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that was cleared when InterruptedException was thrown.
            Thread.currentThread().interrupt();
            status = FindDeviceStatus.STATUS_LOAD_OTHER_ERROR;
        } catch (RemoteException e) {
            XLogger.loge(e);
            status = FindDeviceStatus.STATUS_LOAD_RPC_ERROR;
        } finally {
            // Releases the manager on every path, including when a runtime exception escapes and
            // skips the return.
            statusManager.release();
        }
        return status;
    }
}
