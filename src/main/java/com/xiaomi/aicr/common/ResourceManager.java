/*
 * Client for the download interface of the same core service. It starts and binds the service,
 * wraps the binder as IDownloadListener, and passes start, pause, resume and cancel commands
 * through it together with the caller's IDownloadCallback. On connection it asks whether a
 * download is already running and, if so, reissues it so progress reaches this client's callback.
 * Each instance records its key in a static set when connected, and releaseConnect removes it and
 * unbinds. waitForConnection lets a background thread block until the binding is up before it
 * sends commands.
 */
package com.xiaomi.aicr.common;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.xiaomi.aicr.IDownloadCallback;
import com.xiaomi.aicr.IDownloadListener;

import java.util.HashSet;

/**
 * Binds to the core service's download interface for one resource. Its connectedService set is
 * separate from ManagerBase's.
 */
public class ResourceManager implements ServiceConnection {
   private static final String AI_SERVICE_NAME = "com.xiaomi.aicr.access.AiCrCoreService";
   private static final String KEY_BIND_DOWNLOAD = "bind_download";
   private static final String PACKAGE_NAME = "com.xiaomi.aicr";
   private static final String TAG = "ResourceManager";
   private static final Object token = new Object();
   private static HashSet<String> connectedService = new HashSet<>();
   /**
    * Null before connection and after disconnect. cancelDownload, pauseDownload and resumeDownload
    * call it without a check, so they need a live connection.
    */
   protected IDownloadListener mCoreService;
   /**
    * Default resource descriptor, used with version V1 by startDownload() and by the resume in
    * onServiceConnected.
    */
   private String DESC = "resource.xiaomi.aicr.image_expansion_plugin.IImageExpansionResource";
   protected volatile boolean connected = false;
   private int mDownloadProgress = 0;
   private Context mContext;
   private ClassLoader mClassLoader;
   /**
    * Passed to every download call, so progress goes to the object given at construction.
    */
   IDownloadCallback mDownloadCallback;

   public ResourceManager(Context context, IDownloadCallback downloadCallback) {
      SmartLog.d("ResourceManager", "ResourceManager, create manager: " + this);
      this.mContext = context;
      this.mClassLoader = context.getApplicationContext().getClassLoader();
      this.mDownloadCallback = downloadCallback;
      this.connectService();
   }

   public void cancelDownload() throws RemoteException {
      SmartLog.d("ResourceManager", "cancelDownload");
      this.mCoreService.cancelDownload();
   }

   public void connectService() {
      SmartLog.d("ResourceManager", "ResourceManager, connectService ");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         Intent intent = new Intent();
         intent.setComponent(new ComponentName("com.xiaomi.aicr", "com.xiaomi.aicr.access.AiCrCoreService"));
         // Uses the extra key bind_download, unlike ManagerBase's bind_type, and carries this
         // instance's key.
         intent.putExtra("bind_download", this.toString());
         try {
            this.mContext.startForegroundService(intent);
         } catch (ForegroundServiceStartNotAllowedException | SecurityException e) {
            SmartLog.e("ResourceManager", "start service failed", e);
         }

         // Set after the start call, so only the bind intent has it. A type makes this intent
         // differ from ManagerBase's under Intent.filterEquals, which ignores extras, so the
         // service is asked to bind it separately.
         intent.setType("ResourceManager");

         try {
            this.mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
         } catch (SecurityException e) {
            SmartLog.e("ResourceManager", "bind service failed", e);
         }
      }

   }

   public boolean isConnected() {
      return this.connected;
   }

   public void onServiceConnected(ComponentName name, IBinder binder) {
      this.mCoreService = com.xiaomi.aicr.IDownloadListener.Stub.asInterface(binder);
      boolean hasService;
      if (this.mCoreService != null) {
         hasService = true;
      } else {
         hasService = false;
      }

      // connected turns true only when asInterface produced an object.
      this.connected = hasService;
      SmartLog.d("ResourceManager", "mCoreService: " + hasService);

      try {
         // A RemoteException here is logged and the connection callback returns normally.
         boolean loading = this.mCoreService.isLoading();
         SmartLog.d("ResourceManager", "isLoading: " + loading);
         // resume an in-progress download with this client's callback
         if (loading) {
            this.mCoreService.download(this.DESC, "V1", this.mDownloadCallback);
         }
      } catch (RemoteException e) {
         SmartLog.e("ResourceManager", "query loading state failed", e);
      }

      connectedService.add(this.toString());
      SmartLog.d("ResourceManager", "onServiceConnected, current: " + this.toString());
   }

   public void onServiceDisconnected(ComponentName name) {
      SmartLog.d("ResourceManager", "onServiceDisconnected, current: " + this.toString());
      this.mCoreService = null;
      this.connected = false;
   }

   public void pauseDownload() throws RemoteException {
      SmartLog.d("ResourceManager", "pauseDownload");
      this.mCoreService.pauseDownload();
   }

   public void releaseConnect() {
      // Each ResourceManager holds its own binding, so it is unbound once this one is no longer
      // registered. Unbinding when not bound throws IllegalArgumentException, which is caught here.
      if (connectedService.contains(this.toString())) {
         SmartLog.d("ResourceManager", "release connected service:" + this.toString());
         connectedService.remove(this.toString());
      }

      if (!connectedService.contains(this.toString())) {
         SmartLog.d("ResourceManager", "no service connection, unbind" + this.toString());

         try {
            this.mContext.unbindService(this);
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         }
      }

   }

   public void resumeDownload() throws RemoteException {
      SmartLog.d("ResourceManager", "resumeDownload");
      this.mCoreService.resumeDownload();
   }

   public void startDownload() throws RemoteException {
      this.startDownload(this.DESC, "V1");
   }

   public String toString() {
      return token.toString() + "/" + super.toString();
   }

   /**
    * Same polling as ManagerBase: it checks every 40 ms until connected or until the timeout
    * passes. It is refused on the main thread, where the connection callback is delivered.
    */
   public boolean waitForConnection(long timeoutMillis) {
      long start = System.currentTimeMillis();
      SmartLog.d("ResourceManager", "current " + start);
      if (Looper.getMainLooper() == Looper.myLooper()) {
         SmartLog.d("ResourceManager", "waitForConnection can't be called in main thread!");
         return false;
      } else {
         while(System.currentTimeMillis() <= timeoutMillis + start) {
            if (this.connected) {
               return true;
            }

            try {
               Thread.sleep(40L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         return this.connected;
      }
   }

   /**
    * Does nothing when not connected or when a download is already loading, so a repeated call
    * sends no second download. Otherwise it calls setCanceled first if the service reports a
    * canceled state, then sends download with this client's callback.
    */
   public void startDownload(String descriptor, String version) throws RemoteException {
      // connected is checked first, so no remote call is made while mCoreService may be null.
      if (this.connected && !this.mCoreService.isLoading()) {
         SmartLog.d("ResourceManager", "startDownload");
         if (this.mCoreService.isCanceled()) {
            this.mCoreService.setCanceled();
         }

         this.mCoreService.download(descriptor, version, this.mDownloadCallback);
      }
   }
}
