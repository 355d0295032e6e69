/*
 * Base for client managers that connect to the AI core service component in package
 * com.xiaomi.aicr and keep one plugin registered with it. The constructor starts and binds the
 * service. onServiceConnected wraps the binder as IAiCrCoreService, records this manager's key in
 * a process-wide set and calls the subclass's registerPlugin; onServiceDisconnected clears the
 * service and calls unregisterPlugin. The class is also an ICoreServiceCallback binder, so the
 * service can call onDownload and speed on it. Static helpers read plugin versions from a global
 * setting, which answers support checks without a connection.
 */
package com.xiaomi.aicr.common;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.ICoreServiceCallback;

import java.util.HashMap;
import java.util.HashSet;

public abstract class ManagerBase extends ICoreServiceCallback.Stub implements ServiceConnection {
   private static final String AI_SERVICE_NAME = "com.xiaomi.aicr.access.AiCrCoreService";
   private static final String PACKAGE_NAME = "com.xiaomi.aicr";
   private static final String PRE_CLOUD_PLUGIN_CONFIG = "Aicr_Plugin_Version";
   private static final String TAG = "ManagerBase";
   private static final Object token = new Object();
   /**
    * This set is static, so every manager in the process shares it. It holds the toString keys of
    * connected managers; each manager unbinds its own binding on release.
    */
   private static HashSet<String> connectedService = new HashSet<>();
   /**
    * Null until onServiceConnected runs, and null again after onServiceDisconnected. Methods copy
    * it into a local before the null check.
    */
   protected IAiCrCoreService mCoreService;
   /**
    * Volatile so the thread polling in waitForConnection sees writes made by other threads.
    */
   protected volatile boolean connected = false;
   private Context mContext;
   /**
    * Set by the two-argument constructor only after the connect has already started.
    */
   protected AiServiceConnection mServiceConn;

   public ManagerBase(Context context) {
      SmartLog.d("ManagerBase", "ManagerBase, create manager: " + this);
      this.mContext = context;
      this.connectCoreService();
   }

   public ManagerBase(Context context, AiServiceConnection serviceConn) {
      this(context);
      this.mServiceConn = serviceConn;
   }

   // Config format: "name,version|name,version|..."
   protected static HashMap<String, String> getPluginConfigs(Context context, int versionCode) {
      // Example: the setting "a,V1|b,V0|bad" yields {a=V1, b=V0}. Any entry without exactly one
      // comma is skipped, and a repeated name keeps its last version.
      HashMap<String, String> configs = new HashMap<>();
      String config = Settings.Global.getString(context.getContentResolver(), "Aicr_Plugin_Version");
      if (config != null && !config.equals("")) {
         String[] entries = config.split("\\|");

         for(String entry : entries) {
            String[] pair = entry.split(",");
            if (pair.length == 2) {
               configs.put(pair[0], pair[1]);
            }
         }
      } else if (versionCode >= 20230703) {
         // Reached only when the setting is missing or empty. A core package with version code
         // 20230703 or higher gets these four plugins at V0; an older one gets an empty map.
         configs.put("com.xiaomi.aicr.plugin.INerService", "V0");
         configs.put("com.xiaomi.aicr.plugin.IImageSegmentService", "V0");
         configs.put("com.xiaomi.aicr.plugin.IVisionService", "V0");
         configs.put("com.xiaomi.aicr.plugin.IHMindAlgoService", "V0");
      }

      return configs;
   }

   /**
    * Support check that needs no connection. It reads the installed core package's version code,
    * looks up the plugin in getPluginConfigs and compares version strings. Example: "V1" against
    * minVersion "V0" gives compareTo 1, so the result is true; a plugin missing from the map gives
    * false. The comparison goes character by character, so "V10" sorts before "V2".
    */
   protected static boolean isSupport(Context context, String pluginName, String minVersion) {
      PackageManager packageManager = context.getPackageManager();

      int versionCode;
      try {
         versionCode = packageManager.getPackageInfo("com.xiaomi.aicr", 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
         SmartLog.i("ManagerBase", "isSupport: false!!!");
         return false;
      }

      SmartLog.d("ManagerBase", "isSupport code :" + versionCode);
      String version = getPluginConfigs(context, versionCode).get(pluginName);
      boolean supported;
      if (version != null && version.compareTo(minVersion) >= 0) {
         supported = true;
      } else {
         supported = false;
      }

      return supported;
   }

   public void connectCoreService() {
      // Runs only on API 31 and higher; on older releases nothing is started or bound.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         Intent intent = new Intent();
         intent.setComponent(new ComponentName("com.xiaomi.aicr", "com.xiaomi.aicr.access.AiCrCoreService"));
         // Tags the intent with this manager's key, the same string later passed to the service's
         // releaseConnect.
         intent.putExtra("bind_type", this.toString());
         try {
            // A failed start is only logged, and the bind below still runs.
            this.mContext.startForegroundService(intent);
         } catch (ForegroundServiceStartNotAllowedException | SecurityException e) {
            SmartLog.e("ManagerBase", "start service failed", e);
         }

         try {
            // BIND_AUTO_CREATE creates the service if needed. onServiceConnected arrives later on
            // this object, which serves as the ServiceConnection.
            this.mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
         } catch (SecurityException e) {
            SmartLog.e("ManagerBase", "bind service failed", e);
         }
      }

   }

   protected abstract void downloadSpeed(String name, long speed);

   public boolean isConnected() {
      return this.connected;
   }

   /**
    * Unlike the static overload, this asks the bound service. It returns false when the core
    * package is missing, no service is held, or the remote call throws.
    */
   protected boolean isSupport(String pluginName) {
      PackageManager packageManager = this.mContext.getPackageManager();

      boolean supported;
      try {
         packageManager.getPackageInfo("com.xiaomi.aicr", 0);
         IAiCrCoreService coreService = this.mCoreService;
         if (coreService != null && coreService.isSupport(pluginName)) {
            supported = true;
         } else {
            supported = false;
         }
      } catch (PackageManager.NameNotFoundException | RemoteException e) {
         SmartLog.i("ManagerBase", "isSupport: false!!!");
         supported = false;
      }

      return supported;
   }

   /**
    * Service callback: re-registers the plugin with the current service and does nothing while no
    * service is held.
    */
   public void onDownload(IBinder binder) throws RemoteException {
      SmartLog.d("ManagerBase", "onDownload" + binder.toString());
      IAiCrCoreService coreService = this.mCoreService;
      if (coreService != null) {
         this.registerPlugin(coreService);
      }

   }

   protected void onFirstTimeUse(String name) {
      SmartLog.d("ManagerBase", "use " + name + " first time, downloading...");
   }

   public void onServiceConnected(ComponentName name, IBinder binder) {
      this.mCoreService = IAiCrCoreService.Stub.asInterface(binder);
      // Records the key that releaseConnect checks. This method leaves connected as it was.
      connectedService.add(this.toString());
      SmartLog.d("ManagerBase", "onServiceConnected, current: " + this.toString());
      this.registerPlugin(this.mCoreService);
   }

   public void onServiceDisconnected(ComponentName name) {
      SmartLog.d("ManagerBase", "onServiceDisconnected, current: " + this.toString());
      this.mCoreService = null;
      this.connected = false;
      this.unregisterPlugin();
   }

   protected abstract void registerPlugin(IAiCrCoreService coreService);

   /**
    * Removes this manager's key, asks the service to release the connection under that key, and
    * then unbinds. Any failure of the remote call, including a null mCoreService, is caught and
    * logged.
    */
   public void releaseConnect() {
      if (connectedService.contains(this.toString())) {
         SmartLog.d("ManagerBase", "release connected service:" + this.toString());
         connectedService.remove(this.toString());

         try {
            this.mCoreService.releaseConnect(this.toString());
         } catch (Exception e) {
            SmartLog.d("ManagerBase", "fail to release connect :" + this.toString());
         }
      }

      // Each manager holds its own binding, so it is unbound once this manager is no longer registered.
      if (!connectedService.contains(this.toString())) {
         // After the block above the key is absent, so this branch runs whether or not the release
         // call succeeded.
         SmartLog.d("ManagerBase", "no service connection, unbind" + this.toString());

         try {
            this.mContext.unbindService(this);
         } catch (Exception e) {
            SmartLog.e("ManagerBase", "unbind error", e);
         }
      }

   }

   /**
    * Service callback that reports a download rate; it is passed unchanged to the subclass.
    */
   public void speed(String name, long speed) throws RemoteException {
      this.downloadSpeed(name, speed);
   }

   /**
    * Key used in connectedService and in the intent extra. It joins the shared static token's text
    * with Object's class-and-hash text, so managers differ only by their own hash part.
    */
   public String toString() {
      return token.toString() + "/" + super.toString();
   }

   protected abstract void unregisterPlugin();

   /**
    * Re-registers when a service is still held; otherwise it starts a fresh start-and-bind.
    */
   protected void tryReconnect() {
      IAiCrCoreService coreService = this.mCoreService;
      if (coreService != null) {
         this.registerPlugin(coreService);
      } else {
         this.connectCoreService();
      }

   }

   /**
    * Polls connected every 40 ms until it is true or timeoutMillis has passed. Example: a timeout
    * of 200 checks at about 0, 40, 80, 120, 160 and 200 ms, then returns the last value. It
    * refuses the main thread, because onServiceConnected is delivered there and could not arrive
    * while that thread blocks.
    */
   public boolean waitForConnection(long timeoutMillis) {
      long start = System.currentTimeMillis();
      SmartLog.d("ManagerBase", "current " + start);
      if (Looper.getMainLooper().isCurrentThread()) {
         SmartLog.d("ManagerBase", "waitForConnection can't be called in main thread!");
         return false;
      } else {
         while(System.currentTimeMillis() <= timeoutMillis + start) {
            if (this.connected) {
               return true;
            }

            try {
               Thread.sleep(40L);
            } catch (InterruptedException e) {
               // An interrupt is logged and the polling continues until the deadline.
               e.printStackTrace();
            }
         }

         return this.connected;
      }
   }
}
