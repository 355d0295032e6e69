/*
 * Runs a key upload off the main thread for a client that registered a callback, then reports the
 * outcome to that callback. It first recomputes the caller fingerprint from the caller fields held
 * on the owning UPOService and stores it back there. Only for the one accepted value does it
 * upload the client data together with the key-store fid, reporting success as code 0. Each
 * network, encoding or interruption exception caught is turned into error code 1, while a
 * RemoteException is only printed.
 */
package com.miui.cloudservice.upos;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.miui.cloudservice.alipay.provision.CloudRequester;
import com.miui.cloudservice.alipay.provision.support.KeyStoreService;

import java.io.IOException;

class KeyUploadTask extends AsyncTask {
    final IUnionPayCallback callback;
    final String clientData;
    final UPOService.ServiceBinder service;

    KeyUploadTask(UPOService.ServiceBinder service, IUnionPayCallback callback, String clientData) {
        this.service = service;
        this.callback = callback;
        this.clientData = clientData;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            UPOService upoService = this.service.owner;
            // callerSource and callerName must already be set on the service before the task runs;
            // the result overwrites the service's shared callerFingerprint field.
            upoService.callerFingerprint = UPOService.computeFingerprint(upoService.callerSource, upoService.callerName);
            // Only the expected signing certificate may upload a key
            if (!upoService.callerFingerprint.equals("07:55:25:C0:54:5D:F1:E0:98:42:D7:6C:66:D4:99:C8:02:B2:62:6C")) {
                // Code 2 means the caller fingerprint was rejected; code 1 below means the upload
                // did not succeed.
                this.callback.onError(2, "");
            } else {
                String fid = KeyStoreService.getInstance().getFid();
                if (UposKeyProtocol.uploadKey(upoService.getApplicationContext(), fid, this.clientData)) {
                    this.callback.onSuccess(0, "");
                } else {
                    this.callback.onError(1, "");
                }
            }
        } catch (CloudRequester.RetryException e) {
            e.printStackTrace();
            reportUploadFailure();
        } catch (InterruptedException e) {
            e.printStackTrace();
            reportUploadFailure();
        } catch (CloudRequester.ResponseException e) {
            e.printStackTrace();
            reportUploadFailure();
        } catch (CloudRequester.EncodingException e) {
            e.printStackTrace();
            reportUploadFailure();
        } catch (IOException e) {
            e.printStackTrace();
            reportUploadFailure();
        } catch (CloudRequester.BadResponseException e) {
            e.printStackTrace();
            reportUploadFailure();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A RemoteException from this report is printed and swallowed, so doInBackground still returns
     * null.
     */
    private void reportUploadFailure() {
        try {
            this.callback.onError(1, "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
