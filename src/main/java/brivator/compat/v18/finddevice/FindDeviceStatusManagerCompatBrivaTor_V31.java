/*
 * Implementation for SDK version 31 and above, backed by a find-device status manager obtained on
 * construction and freed by release.
 */
package brivator.compat.v18.finddevice;

import android.content.Context;

import miui.cloud.finddevice.FindDeviceStatusManager;

public class FindDeviceStatusManagerCompatBrivaTor_V31 implements IFindDeviceStatusManagerCompat {

    private final FindDeviceStatusManager mFindDeviceStatusManager;

    private FindDeviceStatusManagerCompatBrivaTor_V31(Context context) {
        mFindDeviceStatusManager = FindDeviceStatusManager.obtain(context);
    }

    public static FindDeviceStatusManagerCompatBrivaTor_V31 obtain(Context context) {
        return new FindDeviceStatusManagerCompatBrivaTor_V31(context);
    }

    @Override
    public void asyncOpen(boolean open) {
        // Passes the open flag straight to the manager.
        mFindDeviceStatusManager.asyncOpen(open);
    }

    @Override
    public void release() {
        mFindDeviceStatusManager.release();
    }
}
