/*
 * Implementation for SDK versions below 31, backed by a find-device status manager that is
 * obtained on construction and freed by release.
 */
package brivator.compat.v18.finddevice;

import android.content.Context;

import miui.cloud.finddevice.FindDeviceStatusManager;

public class FindDeviceStatusManagerCompatBrivaTor_Base implements IFindDeviceStatusManagerCompat {

    private final FindDeviceStatusManager mFindDeviceStatusManager;

    private FindDeviceStatusManagerCompatBrivaTor_Base(Context context) {
        mFindDeviceStatusManager = FindDeviceStatusManager.obtain(context);
    }

    public static FindDeviceStatusManagerCompatBrivaTor_Base obtain(Context context) {
        return new FindDeviceStatusManagerCompatBrivaTor_Base(context);
    }

    @Override
    public void asyncOpen(boolean open) {
        // Calls the no-argument form, so the open argument has no effect in this variant.
        mFindDeviceStatusManager.asyncOpen();
    }

    @Override
    public void release() {
        mFindDeviceStatusManager.release();
    }
}
