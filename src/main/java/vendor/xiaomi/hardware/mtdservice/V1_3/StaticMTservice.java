/*
 * Turns HIDL binders into IMTService handles. asInterface returns a same-process implementation
 * when there is one, otherwise a proxy, which it keeps only if the remote's interface chain lists
 * the 1.3 descriptor. castFrom and both getService overloads go through it.
 */
package vendor.xiaomi.hardware.mtdservice.V1_3;

import android.os.HwBinder;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

public class StaticMTservice
{
  public static final String kInterfaceName = "vendor.xiaomi.hardware.mtdservice@1.3::IMTService";
  
  public static IMTService asInterface(IHwBinder binder) {
    if (binder == null) {
      return null;
    }
    // A binder hosted in this process yields its own implementation, so no proxy or remote call is
    // needed.
    IHwInterface iHwInterface = binder.queryLocalInterface("vendor.xiaomi.hardware.mtdservice@1.3::IMTService");
    if (iHwInterface != null && iHwInterface instanceof IMTService)
      return (IMTService)iHwInterface; 
    IMTService proxy = new IMTService.Proxy(binder);
    try {
      // Accept the remote only if it implements this interface version
      for (String descriptor : proxy.interfaceChain()) {
        if (descriptor.equals("vendor.xiaomi.hardware.mtdservice@1.3::IMTService"))
          return proxy; 
      } 
    } catch (RemoteException remoteException) {}
    // Reached when the remote lacks the descriptor or the chain query throws, so callers get null
    // in both cases.
    return null;
  }
  
  public static IMTService castFrom(IHwInterface iHwInterface) {
    return (iHwInterface == null) ? null : asInterface(iHwInterface.asBinder());
  }
  
  public static IMTService getService(String serviceName) throws RemoteException {
    return asInterface(HwBinder.getService("vendor.xiaomi.hardware.mtdservice@1.3::IMTService", serviceName));
  }
  
  public static IMTService getService() throws RemoteException {
    // Same as the named overload, fixed to the "default" instance.
    return asInterface(HwBinder.getService("vendor.xiaomi.hardware.mtdservice@1.3::IMTService", "default"));
  }
}
