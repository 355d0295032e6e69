/*
 * Wraps the remote IPaintService plugin and tracks its availability in paintManagerStatus, which
 * registerPlugin, unregisterPlugin and paintManager_check all update. paintManager_check reports
 * CONNECTED only after the service's own check passes. init, paintWithCallback, getProcess,
 * getBitmap and release forward to mService, or call tryReconnect and return -1 or null when it is
 * unset. On each disconnect, unregisterPlugin starts a reconnect thread while the retryCount
 * budget lasts, and registerPlugin refills that budget.
 */
package com.xiaomi.aicr.paintmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.common.ManagerBase;
import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.paintservice.IPaintService;
import com.xiaomi.aicr.paintservice.IPaintStatusCallback;

public class PaintManager extends ManagerBase {

    private IPaintService mService = null;
    /**
     * Starts as UNCONNECTED. LOW_POWER and OVER_HEATING are only returned by paintManager_check
     * and are never stored here.
     */
    private PaintManagerStatus paintManagerStatus = PaintManagerStatus.UNCONNECTED;
    private static final String DESC = "com.xiaomi.aicr.paintservice.IPaintService";
    private static final String TAG="PaintManager:";
    /**
     * Package whose installed version paintManager_check reads; if the package is absent, the
     * result is UNSUPPORTED.
     */
    private String PACKAGE_NAME="com.xiaomi.aicr";
    private PackageManager packageManager = null;
    /**
     * Every paint request asks the service for a 512 by 512 image.
     */
    private static final int  imgHeight = 512;
    private static final int  imgWidth = 512;
    /**
     * Reset to 3 whenever registerPlugin receives a core service; unregisterPlugin consumes one
     * unit per disconnect.
     */
    private int retryCount = 3; // 服务断开后重试次数

    @Override
    protected void downloadSpeed(String pkgName, long speed) {

    }

    public PaintManager(Context context) {
        super(context);
        packageManager = context.getPackageManager();
    }

    /**
     * Queries the service only when the stored status is CONNECTED or UNDOWNLOADED, so a plugin
     * that is still downloading is re-checked on every call until its check passes.
     */
    public PaintManagerStatus paintManager_check() {
        Log.e("PaintManager:","paintManager_check !");
        // 通过 PackageManager 获取本机存储的 APP 版本号
        int versionCode = 0;
        try {
            // If the package lookup fails, UNSUPPORTED is returned without changing
            // paintManagerStatus; the version code itself is only logged.
            PackageInfo packageInfo = packageManager.getPackageInfo(PACKAGE_NAME, 0);
            //获取版本号
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            SmartLog.i(TAG, "aicr not found, not support");
            return PaintManagerStatus.UNSUPPORTED;
        }
        SmartLog.i(TAG,"aicr version is: " + versionCode);
        if (paintManagerStatus == PaintManagerStatus.CONNECTED ||
                paintManagerStatus == PaintManagerStatus.UNDOWNLOADED) {
            try {
                // 插件下载失败时服务可能为空
                if (mService == null) {
                    Log.e("PaintManager:","paintManager_check: mService == null, download failed?" + paintManagerStatus);
                    // Returns the stored status early, so this path never triggers a reconnect.
                    return paintManagerStatus;
                }
                int paintStatusCode = mService.paintService_check();
                // A pass code promotes UNDOWNLOADED to CONNECTED. Low battery or overheating is
                // returned for this call only, so the next call checks again from the stored
                // CONNECTED or UNDOWNLOADED. Any other code demotes the status to UNDOWNLOADED.
                if (paintStatusCode == PaintCheckStatus.STATUS_PASS) {
                    paintManagerStatus = PaintManagerStatus.CONNECTED;
                    SmartLog.i(TAG, "paintManagerStatus is CONNECTED"); }
                else if(paintStatusCode == PaintCheckStatus.STATUS_LOW_BATTERY) {
                    SmartLog.i(TAG, "paintManagerStatus is LOW_POWER");
                    return PaintManagerStatus.LOW_POWER;}
                else if(paintStatusCode == PaintCheckStatus.STATUS_OVER_HEATING) {
                    SmartLog.i(TAG, "paintManagerStatus is OVER_HEATING");
                    return PaintManagerStatus.OVER_HEATING;}
                else {
                    paintManagerStatus = PaintManagerStatus.UNDOWNLOADED;
                    SmartLog.i(TAG, "paintManagerStatus is UNDOWNLOADED");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                // Marking the status UNCONNECTED makes the block below call tryReconnect within
                // this same call.
                paintManagerStatus = PaintManagerStatus.UNCONNECTED;
            }
        }
        // Also reached when the stored status was already UNCONNECTED, for example after
        // unregisterPlugin.
        if (paintManagerStatus == PaintManagerStatus.UNCONNECTED) {
            SmartLog.i(TAG, "try reconnect Service");
            tryReconnect();
        }
        Log.e("PaintManager:","paintManager_check" + paintManagerStatus);
        return paintManagerStatus;
    }

    public Bitmap paintManager_getBitmap(int timeout_ms) {
        try {
            // The local copy makes the null check and the call use the same reference, even if
            // mService is cleared between them.
            IPaintService service = mService;
            if (service != null) {
                Log.e("PaintManager:","paintManager_getBitmap");
                return service.paintService_getBitmap(timeout_ms);
            } else {
                Log.e("PaintManager:","service not connected yet!");
                tryReconnect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 when the service is missing or the remote call throws, and otherwise passes
     * through the service's own value; init, paintWithCallback and release follow the same rule.
     */
    public int paintManager_getProcess(int timeout_ms){
        try {
            if (mService != null) {
                Log.e("PaintManager:","paintManager_getProcess");
                return mService.paintService_getProcess(timeout_ms);
            } else {
                Log.e("PaintManager:","service not connected yet!");
                tryReconnect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int paintManager_init(){
        try {
            if (mService != null) {
                Log.e("PaintManager:","paintManager_init");
                return mService.paintService_init();
            } else {
                Log.e("PaintManager:","service not connected yet!");
                tryReconnect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Hands the text and callback to the service together with the fixed image size.
     */
    public int paintManager_paintWithCallback(String text, IPaintStatusCallback callback) {
        try {
            if (mService != null) {
                Log.e("PaintManager:","paintManager_paintWithCallback");
                return mService.paintService_paintWithCallback(imgHeight,imgWidth,text, callback);
            } else {
                Log.e("PaintManager:","service not connected yet!");
                tryReconnect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int paintManager_release(){
        try {
            if (mService != null) {
                Log.e("PaintManager:","paintManager_release");
                return mService.paintService_release();
            } else {
                Log.e("PaintManager:","service not connected yet!");
                tryReconnect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void registerPlugin(IAiCrCoreService coreService) {
        SmartLog.i(TAG, "registerPlugin");
        try {
            Bundle bundle = new Bundle();
            // The core service fills the bundle, and its "Status" entry is compared against
            // STATUS_DEFINE ordinals. DOWNLOADING_FIRST_USE marks the plugin UNDOWNLOADED and
            // starts first-use handling.
            IBinder binder = coreService.getPluginBinder(this, super.toString(), DESC, "", bundle);
            int status = bundle.getInt("Status");
            if (status == Constants.STATUS_DEFINE.OK.ordinal()) {
                mService = IPaintService.Stub.asInterface(binder);
            } else if (status == Constants.STATUS_DEFINE.DOWNLOADING_FIRST_USE.ordinal()) {
                paintManagerStatus = PaintManagerStatus.UNDOWNLOADED;
                SmartLog.i(TAG, "paintManagerStatus is UNDOWNLOADED!");
                onFirstTimeUse(DESC);
            }
        } catch (Exception e) {
            SmartLog.i(TAG, "fail to fetch plugin service " + e);
        }
        connected = mService != null;
        // UNDOWNLOADED is tested before connected, so once it is set, by this call or an earlier
        // one, it survives a successful binding. Only paintManager_check promotes it to CONNECTED
        // after the service's check passes.
        if (paintManagerStatus == PaintManagerStatus.UNDOWNLOADED) {
            SmartLog.i(TAG, "paintManagerStatus is UNDOWNLOADED!!");
        } else if (connected) {
            paintManagerStatus = PaintManagerStatus.CONNECTED;
            SmartLog.i(TAG, "paintManagerStatus is CONNECTED");
        } else if (!connected && !isSupport(DESC)) {
            paintManagerStatus = PaintManagerStatus.UNSUPPORTED;
            SmartLog.i(TAG, "paintManagerStatus is UNSUPPORTED");
        } else {
            paintManagerStatus = PaintManagerStatus.UNCONNECTED;
            SmartLog.i(TAG, "paintManagerStatus is UNCONNECTED");
        }

        // Any registration that has a core service refills the retry budget for future
        // disconnects.
        if (coreService != null) {
            retryCount = 3;
        }
    }

    @Override
    protected void unregisterPlugin() {
        SmartLog.i(TAG, "unregisterPlugin");
        if (mServiceConn != null) {
            mServiceConn.onServiceDisconnected();
        }
        paintManagerStatus = PaintManagerStatus.UNCONNECTED;
        mService = null;

        // The decrement is postfix, so starting from 3 the disconnects see 3, 2 and 1, and each of
        // those spawns a reconnect thread. The fourth sees 0 and spawns none, giving at most three
        // attempts until registerPlugin resets the count.
        if (retryCount-- > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    tryReconnect();
                    SmartLog.i(TAG, "retry connect service");
                }
            }).start();
        }
    }
}
