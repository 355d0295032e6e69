// Stand-in for the AI engine's core service (package com.xiaomi.aicr), a host service that is not
// on this machine: it holds no plugins, so every plugin asked for is NOT_FOUND and none is supported.
package com.xiaomi.aicr.access;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.ICoreServiceCallback;
import com.xiaomi.aicr.constant.Constants;

public class AiCrCoreService extends Service {
    private final IAiCrCoreService.Stub binder = new IAiCrCoreService.Stub() {
        @Override
        public IBinder getPluginBinder(ICoreServiceCallback callback, String token, String descriptor, String version, Bundle bundle) {
            if (bundle != null) {
                bundle.putInt("Status", Constants.STATUS_DEFINE.NOT_FOUND.ordinal());
            }
            return null;
        }

        @Override
        public boolean isSupport(String pluginName) {
            return false;
        }

        @Override
        public void releaseConnect(String token) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
