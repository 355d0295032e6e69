/*
 * Wraps a named binder service as one shared, lazily created proxy, reaching
 * android.os.ServiceManager through reflection. getInstance calls waitForService and adapts the
 * returned binder with Stub.asInterface. is_service_declared asks isDeclared without building the
 * proxy. Each remote call catches exceptions and returns a fixed fallback value instead. shutdown
 * clears the shared instance before forwarding, so the next getInstance connects again.
 */
package vendor.xiaomi.hardware.micrtk;

import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MiCertKeyServiceProxy implements IMiCertKeyService {
    private static final String TAG = "MiCertKeyservice";
    private static final String SERVICE_NAME =
            "vendor.xiaomi.hardware.micrtk.IMiCertKeyService/default";

    private IBinder binder;
    private IMiCertKeyService mService;
    private static MiCertKeyServiceProxy sInstance;

    private MiCertKeyServiceProxy() throws ClassNotFoundException, InvocationTargetException,
            NoSuchMethodException, IllegalAccessException {
        // ServiceManager is called by reflection; for these static methods Method.invoke ignores
        // the receiver passed in.
        Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
        Method method = serviceManagerClazz.getDeclaredMethod("waitForService", String.class);
        binder = (IBinder) method.invoke(serviceManagerClazz, SERVICE_NAME);
        mService = IMiCertKeyService.Stub.asInterface(binder);
    }

    public synchronized static MiCertKeyServiceProxy getInstance() {
        if (sInstance == null) {
            try {
                sInstance = new MiCertKeyServiceProxy();
            } catch (ClassNotFoundException | IllegalAccessException |
                    InvocationTargetException | NoSuchMethodException e) {
                // A reflective failure leaves the instance null, so callers must check for null,
                // and a later call tries construction again.
                sInstance = null;
            }
        }
        return sInstance;
    }

    public static boolean is_service_declared() {
        try {
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            Method method = serviceManagerClazz.getDeclaredMethod("isDeclared", String.class);
            // Any exception, including a failed reflective lookup, gives false instead of
            // propagating.
            boolean declared = (boolean) method
                    .invoke(serviceManagerClazz, SERVICE_NAME);
            return declared;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public String get_cert_validity_timestamp() {
        // Like the other wrappers, this keeps its preset fallback ("0" here; -1 or null below)
        // when the remote call throws.
        String timestamp = "0";
        try {
            timestamp = mService.get_cert_validity_timestamp();
        } catch (Exception ignored) {
        }
        return timestamp;
    }

    @Override
    public int micrt_key_get_version() {
        int version = -1;
        try {
            version = mService.micrt_key_get_version();
        } catch (Exception ignored) {
        }
        return version;
    }

    @Override
    public int micrt_key_load(String key_name, String key_path) {
        int ret = -1;
        try {
            ret = mService.micrt_key_load(key_name, key_path);
        } catch (Exception ignored) {
        }
        return ret;
    }

    @Override
    public String micrt_key_prepare() {
        String certfile = null;
        try {
            certfile = mService.micrt_key_prepare();
        } catch (Exception ignored) {
        }
        return certfile;
    }

    @Override
    public void shutdown() {
        try {
            // This is the class monitor that the synchronized static getInstance holds. Clearing
            // it first means a later getInstance builds a new proxy even if the remote shutdown
            // throws.
            synchronized (MiCertKeyServiceProxy.class) {
                sInstance = null;
            }
            mService.shutdown();
        } catch (RemoteException ignored) {
        }
    }

}
