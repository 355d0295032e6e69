/*
 * Calls TrustedDeviceClient.deleteDevices off the main thread with the ids given at construction
 * and returns the outcome as a TaskResult typed Object.
 */
package tasks;

import android.content.Context;
import android.os.AsyncTask;

import async.OperationException;

import e2ee.TrustedDeviceClient;

import logging.Logger;

import request.RequestException;

import results.TaskResult;

/**
 * Removes devices from the account's trusted devices in the background; the result is a
 * TaskResult.
 */
public abstract class BaseDeviceTask extends AsyncTask<Void, Void, Object> {
    private final TrustedDeviceClient client;
    private final String[] deviceIds;

    protected BaseDeviceTask(Context context, String[] deviceIds) {
        this.client = new TrustedDeviceClient(context);
        this.deviceIds = deviceIds;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            client.deleteDevices(deviceIds);
            return TaskResult.OK;
        } catch (RequestException e) {
            Logger.error("delete devices failed", e);
            // A 401 answer means the service token was refused, so the user must confirm the
            // password again; any other status, including 0 when no answer came, counts as a plain
            // failure.
            return e.status == 401 ? TaskResult.TOKEN_INVALID : TaskResult.FAILED;
        } catch (OperationException e) {
            Logger.error("delete devices failed", e);
            return TaskResult.FAILED;
        }
    }
}
