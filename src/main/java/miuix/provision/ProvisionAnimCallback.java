/*
 * Binder callback registered with the remote animation service. Each notification arrives on a
 * binder thread and is reposted to the helper's handler, which then runs the activity's back, next
 * or skip step. Nothing is scheduled while the handler is null.
 */
package miuix.provision;

import android.os.RemoteException;
import android.util.Log;

import provision.anim.remote.IAnimCallback;

class ProvisionAnimCallback extends IAnimCallback.Stub {
    final ProvisionAnimHelper service;

    @Override
    public void onBackAnimStart() throws RemoteException {
        Log.d("ProvisionAnimService2", "onBackAnimStart");
        if (this.service.handler == null) {
            return;
        }
        // The back step runs after a 30 ms delay, while the next step is posted without any delay.
        this.service.handler.postDelayed(new ProvisionBackAnimRunnable(this), 30L);
    }

    @Override
    public void onNextAnimStart() throws RemoteException {
        Log.d("ProvisionAnimService2", "onNextAminStart:" + this.service.mode);
        if (this.service.handler == null) {
            return;
        }
        this.service.handler.post(new ProvisionNextAnimRunnable(this));
    }

    ProvisionAnimCallback(ProvisionAnimHelper service) {
        this.service = service;
    }
}
