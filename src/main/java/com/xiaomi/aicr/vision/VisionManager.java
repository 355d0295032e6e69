/*
 * Client-side manager for the vision plugin. Given the core service, registerPlugin asks it for
 * the plugin binder and keeps an IVisionService proxy in mService, and unregisterPlugin drops that
 * proxy again. Each detect call stores its image and attribute in fields, and detectInner uploads
 * the image to get an id. It then runs doDetect with that id and packs the status and the found
 * objects into a VisionResult. Without a held service, detect returns SERVICE_NOT_CONNECTED and
 * asks for a reconnect.
 */
package com.xiaomi.aicr.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.common.ManagerBase;
import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.nlp.NLPManager;
import com.xiaomi.aicr.plugin.IVisionService;

import java.util.ArrayList;
import java.util.List;

public class VisionManager extends ManagerBase {
    private static final String TAG = "VisionManager";
    /**
     * Must match IVisionService.DESCRIPTOR. It names the plugin in getPluginBinder, in the support
     * checks and in onFirstTimeUse.
     */
    private static final String DESC = "com.xiaomi.aicr.plugin.IVisionService";

    public interface VisionCallback {
        void onResult(List<VisionObject> visionObjects);
    }
    /**
     * Image source for the next detectInner call. Each detect overload sets one of mDataPfd and
     * mDataBitmap and nulls the other.
     */
    private ParcelFileDescriptor mDataPfd;
    private Bitmap mDataBitmap;
    private VisionAttribute mAttr;

    /**
     * Null until registerPlugin gets an OK status, and null again after unregisterPlugin.
     * detectInner checks it before every call.
     */
    IVisionService mService;

    public VisionManager(Context context) {
        super(context);
    }

    public VisionManager(Context context, AiServiceConnection libConnection) {
        super(context, libConnection);
    }

    public static boolean isSupport(Context context) {
        return ManagerBase.isSupport(context, DESC, "V0");
    }

    public static boolean isSupportAttr(Context context, int attr) {
        // Private-info detection additionally needs the NLP capability
        if (attr == VisionAttribute.VISION_TYPE_PRIVATE_INFO) {
            return isSupport(context) && NLPManager.isSupport(context);
        }
        return isSupport(context);
    }

    @Override
    protected void registerPlugin(IAiCrCoreService aiCrService) {
        try {
            Bundle bundle = new Bundle();
            IBinder binder = aiCrService.getPluginBinder(this,
                    super.toString(), DESC, "", bundle);
            // The core service reports the outcome in the bundle's Status int, compared with
            // STATUS_DEFINE ordinals. OK gives the binder proxy, DOWNLOADING_FIRST_USE calls
            // onFirstTimeUse, and any other status leaves mService as it was.
            int status = bundle.getInt("Status");
            if (status == Constants.STATUS_DEFINE.OK.ordinal()) {
                mService = IVisionService.Stub.asInterface(binder);
            } else if (status == Constants.STATUS_DEFINE.DOWNLOADING_FIRST_USE.ordinal()) {
                onFirstTimeUse(DESC);
            }
        } catch (Exception e) {
            SmartLog.d(TAG, "fail to fetch plugin service " + e);
        }
        // The listener hears OK when a service is held, and UNSUPPORTED_CAPABILITY when none is
        // held and the plugin is unsupported. A supported plugin that is still unconnected, for
        // example during a first-use download, triggers no callback.
        connected = (mService != null);
        if (mServiceConn != null && connected) {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.OK.ordinal());
        } else if (mServiceConn != null && !connected && !isSupport(DESC)) {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
        }

    }

    @Override
    protected void unregisterPlugin() {
        SmartLog.d(TAG, "Service 断开连接");
        mService = null;
        connected = false;
        if (mServiceConn != null) {
            mServiceConn.onServiceDisconnected();
        }
    }

    @Override
    protected void downloadSpeed(String engine, long speed) {
    }

    private void setDataSource(ParcelFileDescriptor pfd, Bitmap bitmap, VisionAttribute attr) {
        mDataPfd = pfd;
        mDataBitmap = bitmap;
        mAttr = attr;
    }

    public VisionResult detect(Bitmap bitmap, VisionAttribute attr) {
        setDataSource(null, bitmap, attr);
        return detectInner();
    }

    public VisionResult detect(ParcelFileDescriptor pfd, VisionAttribute attr) {
        setDataSource(pfd, null, attr);
        return detectInner();
    }

    private VisionResult detectInner() {
        VisionResult ret = new VisionResult();
        if (mService == null) {
            SmartLog.d(TAG, "service not connected, try reconnect");
            ret.setStatus(Constants.STATUS_DEFINE.SERVICE_NOT_CONNECTED);
            tryReconnect();
            return ret;
        }
        ret.setRequestedAttr(mAttr);
        try {
            int imgId = -1;
            // The file descriptor is used if both are set. With neither set, imgId stays -1, and
            // the call ends with SET_IMAGE_FAIL before doDetect runs.
            if (mDataPfd != null) {
                imgId = mService.setImageParcelFileDesciptor(mDataPfd);
            } else if (mDataBitmap != null) {
                imgId = mService.setImage(mDataBitmap);
            }
            // Any negative id counts as a failed upload; 0 and above are passed on as valid image
            // ids.
            if (imgId < 0) {
                ret.setStatus(Constants.STATUS_DEFINE.SET_IMAGE_FAIL);
                return ret;
            }
            List<VisionObject> retList = new ArrayList<>();
            SmartLog.i(TAG, "detectInner: ");
            // doDetect fills retList over the binder, and its int status is mapped to a
            // STATUS_DEFINE. The list is stored on the result even when that status is not OK.
            ret.setStatus(Constants.getStatusfromInt(mService.doDetect(imgId, retList, mAttr)));
            ret.setResult(null, retList);
        } catch (RemoteException e) {
            // A binder failure in either the upload or doDetect gives SERVICE_ERROR, with the
            // requested attribute already recorded on the result.
            ret.setStatus(Constants.STATUS_DEFINE.SERVICE_ERROR);
        }
        return ret;
    }
}
