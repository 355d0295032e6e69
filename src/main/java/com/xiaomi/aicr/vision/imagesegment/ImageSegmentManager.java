/*
 * Client for an image segmentation plugin reached through the core service. registerPlugin asks
 * the core service for the plugin binder under the DESC interface name, wraps it as mService, and
 * reports the outcome to an optional connection callback. Each public call forwards to mService
 * when it is set and otherwise returns a fallback (-1, "-1" or null), so calls made before
 * registration or after unregisterPlugin do not reach the plugin. The operations on offer are
 * model init and release, and segmentation of a bitmap or a file descriptor.
 */
package com.xiaomi.aicr.vision.imagesegment;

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
import com.xiaomi.aicr.plugin.IImageSegmentService;
import com.xiaomi.aicr.vision.VisionAttribute;

public class ImageSegmentManager extends ManagerBase {

    private static final String TAG = "ImageSegmentManager";

    private static final String DESC = "com.xiaomi.aicr.plugin.IImageSegmentService";
    /**
     * Set only when registration reports OK and cleared on unregistration; the base class's
     * connected flag mirrors whether it is non-null.
     */
    IImageSegmentService mService;

    public ImageSegmentManager(Context context) {
        // With no connection callback, registration results are not reported to anyone.
        this(context, null);
    }

    public ImageSegmentManager(Context context, AiServiceConnection connection) {
        super(context, connection);
    }

    public static boolean isSupport(Context context) {
        // Asks the base class helper whether the plugin interface is supported at the given
        // version string.
        return isSupport(context, DESC, "V0");
    }

    /**
     * Unlike initAlgorithmCachePath, remote failures here propagate to the caller as
     * RemoteException.
     */
    public String getAlgorithmVersion() throws RemoteException {
            SmartLog.d(TAG, "getAlgorithmVersion");
            if (mService != null) {
                return mService.getAlgorithmVersion();
            }
            return "-1";
    }

    /**
     * Catches any exception and maps it to -1, the same value as an unbound service, so callers
     * cannot tell the two cases apart.
     */
    public int initAlgorithmCachePath() {
        try {
            SmartLog.d(TAG, "initAlgorithmCachePath");
            if (mService != null) {
                return mService.initAlgorithmCachePath();
            }
            return -1;
        } catch (Exception e) {
            SmartLog.e(TAG, "initAlgorithmCachePath exception: " + e);
        }
        return -1;
    }

    public int initPersonModel() throws RemoteException {
        SmartLog.d(TAG, "initPersonModel");
        if (mService != null) {
            return mService.initPersonModel();
        }
        return -1;
    }

    public int initSkyModel() throws RemoteException {
        SmartLog.d(TAG, "initSkyModel");
        if (mService != null) {
            return mService.initSkyModel();
        }
        return -1;
    }

    @Override
    protected void downloadSpeed(String pkgName, long length) {

    }

    @Override
    protected void registerPlugin(IAiCrCoreService aiCrService) {
        try {
            Bundle bundle = new Bundle();
            // The core service writes the request status into the bundle under "Status"; the
            // returned binder is wrapped only when that status is OK.
            IBinder binder = aiCrService.getPluginBinder(this, super.toString(), DESC, "5.0", bundle);
            int status = bundle.getInt("Status");
            if (status == Constants.STATUS_DEFINE.OK.ordinal()) {
                mService = IImageSegmentService.Stub.asInterface(binder);
            } else if (status == Constants.STATUS_DEFINE.DOWNLOADING_FIRST_USE.ordinal()) {
                // On a first-use download status mService stays null, and the base class's
                // onFirstTimeUse takes over.
                onFirstTimeUse(DESC);
            }
        } catch (Exception e) {
            // Exceptions are only logged at debug level; the connection outcome below is still
            // computed.
            SmartLog.d(TAG, "fail to fetch plugin service " + e);
        }
        connected = mService != null;
        // A success reports OK. A failure reports UNSUPPORTED_CAPABILITY only when the plugin is
        // not supported, so a failure on a supported device, such as during a first-use download,
        // sends no callback.
        if (mServiceConn != null && connected) {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.OK.ordinal());
        } else if (mServiceConn != null && !connected && !isSupport(DESC)){
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
        }
    }

    public int releaseAll() throws RemoteException {
        SmartLog.d(TAG, "releaseAll");
        if (mService != null) {
            return mService.releaseAll();
        }
        return -1;
    }

    /**
     * The two flags pick which models the plugin is asked to release.
     */
    public int releaseModel(boolean person, boolean sky) throws RemoteException {
        SmartLog.d(TAG, "releaseModel");
        if (mService != null) {
            return mService.releaseModel(person, sky);
        }
        return -1;
    }


    public SegmentResult segment(Bitmap bmp, VisionAttribute attr) {
        SmartLog.d(TAG, "segment bitmap");
        // Null inputs throw before the service check, so they fail even when no service is bound.
        if (bmp == null || attr == null) {
            throw new NullPointerException("bitmap or attr is null");
        }
        try {
            if (mService != null) {
                // A RemoteException during the call is logged and becomes a null result, the same
                // as having no service.
                return mService.segment(bmp, attr);
            }
        } catch (RemoteException e) {
            SmartLog.e(TAG, "segment exception: " + e);
        }
        return null;
    }

    /**
     * Same contract as segment, but the image is passed across the binder as a file descriptor.
     */
    public SegmentResult segmentByFd(ParcelFileDescriptor fd, VisionAttribute attr) {
        SmartLog.d(TAG, "segmentByFd FileDescriptor");
        if (fd == null || attr == null) {
            throw new NullPointerException("fd or attr is null");
        }
        try {
            if (mService != null) {
                return mService.segmentByFd(fd, attr);
            }
        } catch (RemoteException e) {
            SmartLog.e(TAG, "segment exception: " + e);
        }
        return null;
    }
    @Override
    protected void unregisterPlugin() {
        SmartLog.d(TAG, "Service 断开连接");
        // Clearing the service makes every forwarding method return its fallback until
        // registration succeeds again.
        mService = null;
        connected = false;
        if (mServiceConn != null) {
            mServiceConn.onServiceDisconnected();
        }
    }
}
