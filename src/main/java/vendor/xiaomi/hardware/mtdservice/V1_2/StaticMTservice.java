/*
 * Resolves HIDL binders into IMTService 1.2 handles in the same way as the 1.1 helper, but checks
 * against the 1.2 descriptor. A local implementation is returned directly. A remote one is kept
 * only if its interface chain includes 1.2, so a service offering only an older version yields
 * null.
 */
package vendor.xiaomi.hardware.mtdservice.V1_2;

import android.os.HwBinder;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

public class StaticMTservice {
    public static final String kInterfaceName = "vendor.xiaomi.hardware.mtdservice@1.2::IMTService";

    public static IMTService asInterface(IHwBinder iHwBinder) {
        if (iHwBinder == null) {
            return null;
        }
        IHwInterface queryLocalInterface = iHwBinder.queryLocalInterface("vendor.xiaomi.hardware.mtdservice@1.2::IMTService");
        // Without the instanceof test, a foreign local object under this descriptor would make the
        // cast throw.
        if (queryLocalInterface != null && (queryLocalInterface instanceof IMTService)) {
            return (IMTService) queryLocalInterface;
        }
        IMTService.Proxy proxy = new IMTService.Proxy(iHwBinder);
        try {
            // Accept the remote binder only if it implements this interface version
            for (String descriptor : proxy.interfaceChain()) {
                if (descriptor.equals("vendor.xiaomi.hardware.mtdservice@1.2::IMTService")) {
                    return proxy;
                }
            }
        } catch (RemoteException e) {
        }
        // Reached when the chain call fails remotely or no descriptor in it matches 1.2.
        return null;
    }

    public static IMTService castFrom(IHwInterface iHwInterface) {
        if (iHwInterface == null) {
            return null;
        }
        // The handle is unwrapped to its binder, so the version check runs again, not a plain
        // cast.
        return asInterface(iHwInterface.asBinder());
    }

    public static IMTService getService(String serviceName) throws RemoteException {
        return asInterface(HwBinder.getService("vendor.xiaomi.hardware.mtdservice@1.2::IMTService", serviceName));
    }

    public static IMTService getService() throws RemoteException {
        return asInterface(HwBinder.getService("vendor.xiaomi.hardware.mtdservice@1.2::IMTService", "default"));
    }
}
