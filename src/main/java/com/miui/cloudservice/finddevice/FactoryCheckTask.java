/*
 * Queries find-device state off the main thread for the factory check screen and hands the results
 * to the activity. doInBackground writes the server's open flag and fid, the locally read fid, or
 * error text straight into the activity's fields. onPostExecute then clears checkTask and calls
 * refreshStatus on the main thread to show them.
 */
package com.miui.cloudservice.finddevice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import vendor.cloud.security.signature.SignatureUtils;

import miui.cloud.finddevice.FindDeviceInfo;
import miui.cloud.finddevice.FindDeviceStatusManager;

class FactoryCheckTask extends AsyncTask<Context, Void, Void> {

    final FindDeviceFactoryCheckActivity activity;

    FactoryCheckTask(FindDeviceFactoryCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Context... contexts) {
        FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(contexts[0]);
        try {
            // Reset first so that any server failure leaves this false; it turns true only after
            // both server values are stored.
            activity.checkSucceeded = false;
            try {
                FindDeviceInfo findDeviceInfo = manager.getFindDeviceInfoFromServer();
                activity.findDeviceEnabled = findDeviceInfo.isOpen;
                activity.phoneFid = findDeviceInfo.fid;
                activity.checkSucceeded = true;
            } catch (InterruptedException e) {
                activity.errorMessage = e.toString();
            } catch (RemoteException e) {
                activity.errorMessage = e.toString();
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                activity.errorMessage = "ERROR NO: " + e.errno + ". ";
            }

            // The local fid is read even when the server query failed, and its failures are
            // written into deviceFid as text in place of a fid.
            try {
                String fid = SignatureUtils.getFid();
                activity.deviceFid = fid;
            } catch (SignatureUtils.FidException e) {
                activity.deviceFid = "errorCode: " + e.errorCode;
            } catch (InterruptedException e) {
                activity.deviceFid = "error: InterruptedException";
            } catch (RemoteException e) {
                activity.deviceFid = "error: RemoteException";
            }
        } finally {
            manager.release();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        activity.checkTask = null;
        activity.refreshStatus();
    }
}
