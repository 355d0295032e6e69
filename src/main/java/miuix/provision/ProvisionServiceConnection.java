/*
 * Completes binding to the remote animation service for a ProvisionAnimHelper. On connect it
 * stores the service interface, registers the helper's callback and then hides the activity's
 * buttons.
 */
package miuix.provision;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import provision.anim.remote.IAnimService;

class ProvisionServiceConnection implements ServiceConnection {
    final ProvisionAnimHelper service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.service.animService = IAnimService.Stub.asInterface(binder);
        // If registration throws, the buttons stay visible and the error is only printed.
        try {
            this.service.animService.registerCallback(this.service.callback);
            this.service.activity.onHideButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    ProvisionServiceConnection(ProvisionAnimHelper service) {
        this.service = service;
    }
}
