/*
 * Turns a binder into an IMTService. A local stub is returned as it is, while a remote binder is
 * wrapped in a Proxy only after its interface chain confirms the descriptor.
 */
package vendor.xiaomi.hardware.mtdservice.V1_0;

import android.os.HwBinder;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.Iterator;

public class StaticMTservice {
    public static final String kInterfaceName = "vendor.xiaomi.hardware.mtdservice@1.0::IMTService";

    public static IMTService asInterface(IHwBinder iHwBinder) {
        if (iHwBinder == null) {
            return null;
        }
        IHwInterface queryLocalInterface = iHwBinder.queryLocalInterface(kInterfaceName);
        // A remote binder, or a local object of another type, ends up here; a RemoteException or a
        // chain without the descriptor gives null.
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IMTService)) {
            IMTService iMTService = new IMTService.Proxy(iHwBinder);
            try {
                Iterator<String> it = iMTService.interfaceChain().iterator();
                while (it.hasNext()) {
                    if (it.next().equals(kInterfaceName)) {
                        return iMTService;
                    }
                }
            } catch (RemoteException unused) {
            }
            return null;
        }
        return (IMTService) queryLocalInterface;
    }

    public static IMTService castFrom(IHwInterface iHwInterface) {
        if (iHwInterface == null) {
            return null;
        }
        return asInterface(iHwInterface.asBinder());
    }

    public static IMTService getService(String serviceName) throws RemoteException {
        return asInterface(HwBinder.getService(kInterfaceName, serviceName));
    }

    public static IMTService getService() throws RemoteException {
        // Uses the instance name "default"; a binder that fails the check in asInterface gives
        // null.
        return asInterface(HwBinder.getService(kInterfaceName, "default"));
    }
}
