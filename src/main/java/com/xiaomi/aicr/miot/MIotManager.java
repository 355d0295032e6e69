/*
 * Client wrapper that obtains a remote plugin binder from the core service and forwards algorithm
 * calls to it. registerPlugin receives the core service, fetches the binder by descriptor and
 * reads the returned status from a Bundle. It then stores the typed proxy in mService and reports
 * the outcome through the optional connection callback. The public calls forward to mService only
 * once it is set and otherwise return null or do nothing.
 */
package com.xiaomi.aicr.miot;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.common.ManagerBase;
import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.plugin.IMIotAlgoService;

public class MIotManager extends ManagerBase {
    private final static String DESC = "com.xiaomi.aicr.plugin.IMIotAlgoService";
    private final static String TAG = "HMindManager";

    private IMIotAlgoService mService;

    public MIotManager(Context context) {
        super(context);
    }

    public MIotManager(Context context, AiServiceConnection connection) {
        super(context, connection);
    }

    @Override
    protected void registerPlugin(IAiCrCoreService crs) {
        try {
            Bundle bundle = new Bundle();
            // The core service fills the bundle with a status under KEV_STATUS. The returned
            // binder is wrapped only when that status equals OK's ordinal.
            IBinder service = crs.getPluginBinder(this, super.toString(), DESC, "", bundle);

            int status = bundle.getInt(Constants.KEV_STATUS);
            if (status == Constants.STATUS_DEFINE.OK.ordinal()) {
                //成功
                mService = IMIotAlgoService.Stub.asInterface(service);
            } else if (status == Constants.STATUS_DEFINE.DOWNLOADING_FIRST_USE.ordinal()) {
                //正在首次下载
                onFirstTimeUse(DESC);
            }
        } catch (Exception e) {
            // Any failure, including a RemoteException, only logs and leaves mService unchanged.
            SmartLog.d(TAG, "fail to fetch plugin service " + e);
        }

        // Callback outcomes: a present proxy reports OK. An absent proxy with isSupport(DESC)
        // false reports UNSUPPORTED_CAPABILITY. An absent but supported proxy, e.g. during a
        // first-use download, sends no callback at all.
        connected = mService != null;
        if ((mServiceConn != null) && connected) {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.OK.ordinal());
        } else if ((mServiceConn != null) && !connected) {
            if (!isSupport(DESC)) {
                mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
            }
        }
    }

    @Override
    protected void unregisterPlugin() {
        SmartLog.d(TAG, "Service 断开连接");
        if (mServiceConn != null) {
            mServiceConn.onServiceDisconnected();
        }
    }

    /**
     * Static check against this plugin's descriptor with the "V0" string; it needs only a Context,
     * not a connection.
     */
    public static boolean isSupport(Context context) {
        return isSupport(context,DESC, "V0");
    }

    /**
     * Each forwarder returns null, or does nothing for void methods, while mService is unset, so a
     * null result can mean no plugin is bound. A RemoteException from the binder call propagates
     * to the caller.
     */
    public String doCalculation(String jason) throws RemoteException {
        if (mService != null) {
            return mService.doCalculation(jason);
        }
        return null;
    }

    public String getBrightness() throws RemoteException {
        if (mService != null) {
            return mService.getBrightness();
        }
        return null;
    }

    public String getCaculatedCurve() throws RemoteException {
        if (mService != null) {
            return mService.getCaculatedCurve();
        }
        return null;
    }

    public void initAlgo(String jsonStr) throws RemoteException {
        if (mService != null) {
            mService.initAlgo(jsonStr);
        }
    }

    public void releaseAlgo() throws RemoteException {
        if (mService != null) {
            mService.releaseAlgo();
        }
    }

    /**
     * Download progress reports are ignored here.
     */
    @Override
    protected void downloadSpeed(String name, long speed) {
    }
}
