/*
 * Implements the manager's connection hooks on top of XmsBase. One Connection object is used for
 * connecting, disconnecting and checking the binding, and its callbacks feed the base class's
 * connect handlers.
 */
package com.xiaomi.xms.authconnect;

import android.app.Application;
import android.os.Bundle;

import com.xiaomi.xms.auth.IAuthService;
import com.xiaomi.xms.base.Connection;
import com.xiaomi.xms.base.XmsBase;

class RealAuthConnectManager extends AuthConnectManager {
    private final Connection connection = new Connection<IAuthService>() {
        @Override
        public void onError(int errorCode, String errorMessage, Bundle bundle) {
            // The reported code and message are replaced by -100 and "Connection failed."; only
            // the bundle is passed through.
            onConnectError(-100, "Connection failed.", bundle);
        }

        @Override
        public void onAttached(IAuthService service) {
            onConnectSuccess(service);
        }
    };

    @Override
    boolean isBound() {
        return XmsBase.isConnected(connection);
    }

    @Override
    void connect() {
        LogUtils.debug("AuthConnectManagerForApk", "connect");
        XmsBase.connectInBackground(connection);
    }

    @Override
    void disconnect() {
        LogUtils.debug("AuthConnectManagerForApk", "disconnect");
        XmsBase.disconnectInBackground(connection);
    }

    @Override
    void onInit(Application application) {
        LogUtils.debug("AuthConnectManagerForApk", "onInit");
        XmsBase.init(application);
    }
}
