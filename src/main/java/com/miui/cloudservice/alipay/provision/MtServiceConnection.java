/*
 * Bridges Android binding callbacks to AttestationKeyProvider by writing its shared service field:
 * on connect the binder is wrapped as IMtService, and on disconnect the field is cleared and a
 * fresh bind is requested.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import miui.cloud.common.XLogger;

import com.xiaomi.android.manager.IMtService;

class MtServiceConnection implements ServiceConnection {
    final AttestationKeyProvider owner;

    MtServiceConnection(AttestationKeyProvider attestationKeyProvider) {
        owner = attestationKeyProvider;
    }

    @Override
    public void onServiceConnected(ComponentName name,
            IBinder binder) {
        owner.service = IMtService.Stub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(
            ComponentName name) {
        owner.service = null;
        // Rebinding needs the owner's context; without it the field stays null.
        if (owner.context != null) {
            XLogger.logi("re-bind to mtservice");
            owner.bindService();
        }
    }
}
