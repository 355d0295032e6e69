// Stand-in for the XMS SDK's connection manager. The services are the host's: a Connection<T> binds
// the service that answers T's interface name as its action and is attached T.Stub.asInterface of
// the binder; with no such service, or when it goes away, the connection gets onError.
package com.xiaomi.xms.base;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records each successful bind in a process-wide map keyed by Connection, ignores connect for a
 * Connection already recorded, and lets disconnect unbind and forget it; isConnected asks the
 * Connection itself rather than the map.
 */
public class ConnectionManager {
    public static final int ERROR_SERVICE_NOT_FOUND = -1;
    public static final int ERROR_SERVICE_DISCONNECTED = -2;

    private static final ConnectionManager INSTANCE = new ConnectionManager();
    private final Map<Connection, ServiceConnection> bound = new ConcurrentHashMap<>();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected(Connection connection) {
        return connection.isServiceAlive();
    }

    public void connect(final Connection connection) {
        if (bound.containsKey(connection)) {
            return;
        }
        final Class<?> type = serviceType(connection);
        Context context = ActivityThread.currentApplication();
        Intent intent = new Intent(type == null ? "" : type.getName());
        ResolveInfo info = type == null || context == null ? null : context.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            connection.notifyError(ERROR_SERVICE_NOT_FOUND, "service not found", null);
            return;
        }
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    connection.attachService((IInterface) Class.forName(type.getName() + "$Stub", true, type.getClassLoader())
                            .getMethod("asInterface", IBinder.class).invoke(null, binder));
                } catch (ReflectiveOperationException e) {
                    connection.notifyError(ERROR_SERVICE_NOT_FOUND, e.toString(), null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                connection.notifyError(ERROR_SERVICE_DISCONNECTED, "service disconnected", null);
            }
        };
        if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            bound.put(connection, serviceConnection);
        } else {
            connection.notifyError(ERROR_SERVICE_NOT_FOUND, "bind failed", null);
        }
    }

    public void disconnect(Connection connection) {
        ServiceConnection serviceConnection = bound.remove(connection);
        Context context = ActivityThread.currentApplication();
        if (serviceConnection != null && context != null) {
            context.unbindService(serviceConnection);
        }
    }

    // The service interface T of a Connection<T> subclass
    private static Class<?> serviceType(Connection connection) {
        for (Class<?> c = connection.getClass(); c != null && c != Connection.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        return null;
    }
}
