/*
 * Wraps a remote INerService plugin on top of ManagerBase's connection handling. cut returns a
 * list of strings from the service and detect returns a list of Entity. registerPlugin fetches the
 * plugin binder from the core service, stores it in mService and reports the outcome to the
 * optional AiServiceConnection; unregisterPlugin clears it again. cut and detect forward the text
 * while mService is set. Otherwise they call tryReconnect and return null, so callers must handle
 * null until registration succeeds.
 */
package com.xiaomi.aicr.nlp;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.common.ManagerBase;
import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.plugin.INerService;

import java.util.List;

public class NLPManager extends ManagerBase {
    private INerService mService;
    private static final String DESC = "com.xiaomi.aicr.plugin.INerService";

    private static final String TAG="NLPManager";

    @Override
    protected void downloadSpeed(String pkgName, long speed) {

    }

    public NLPManager(Context context) {
        super(context);
    }

    public NLPManager(Context context, AiServiceConnection connection) {
        super(context, connection);
    }

    /**
     * Checks support for this plugin's descriptor at level "V0" through the inherited isSupport.
     */
    public static boolean isSupport(Context context)
    {
        return isSupport(context,DESC,"V0");
    }

    public List<String> cut(String text) {
        try {
            if (mService != null) {
                return mService.cut(text);
            } else {
                SmartLog.e(TAG,"service not connected yet!");
                tryReconnect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwards to the service's extract method. A RemoteException is printed and yields null, the
     * same result as an unconnected service.
     */
    public List<Entity> detect(String text) {
        try {
            if (mService != null) {
                return mService.extract(text);
            } else {
                SmartLog.e(TAG,"service not connected yet!");
                tryReconnect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void registerPlugin(IAiCrCoreService coreService) {
        try {
            Bundle bundle=new Bundle();
            // The core service fills the bundle. Its "Status" entry, compared against
            // STATUS_DEFINE ordinals, decides whether the returned binder is used; any other
            // status leaves mService as it was.
            IBinder binder = coreService.getPluginBinder(this, super.toString(), DESC, "", bundle);
            int status=bundle.getInt("Status");
            if(status== Constants.STATUS_DEFINE.OK.ordinal())
            {
                mService = INerService.Stub.asInterface(binder);
            }
            else if(status==Constants.STATUS_DEFINE.DOWNLOADING_FIRST_USE.ordinal())
            {
                onFirstTimeUse(DESC);
            }
        } catch (Exception e) {
            SmartLog.d(TAG, "fail to fetch plugin service " + e);
        }
        // The listener hears OK when a binder is held and UNSUPPORTED_CAPABILITY when none is held
        // and the descriptor is unsupported. A supported plugin that is not yet bound produces no
        // callback.
        connected = mService !=null;
        if(mServiceConn!=null&&connected)
        {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.OK.ordinal());
        }
        else if(mServiceConn!=null&&connected==false&&!isSupport(DESC))
        {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
        }
    }

    @Override
    protected void unregisterPlugin() {
        SmartLog.d(TAG,"Service 断开连接");
        mService = null;
        connected = false;
        if(mServiceConn!=null)
        {
            mServiceConn.onServiceDisconnected();
        }
    }
}
