/*
 * Wraps the find-device status manager behind one interface and picks a version-specific
 * implementation once, at construction, from the cloud SDK version. Callers get an instance from
 * obtain, call asyncOpen as needed, and call release when finished; both calls go to the chosen
 * implementation.
 */
package brivator.compat.v18.finddevice;

import android.content.Context;

import com.xiaomi.micloudsdk.utils.MiCloudSdkBuild;

public class FindDeviceStatusManagerCompat {

    private final IFindDeviceStatusManagerCompat mFindDeviceStatusManagerImpl;

    private FindDeviceStatusManagerCompat(Context context) {
        // SDK version 31 and above gets the variant that passes the open flag through, while 30
        // and below get the base variant.
        if (MiCloudSdkBuild.CURRENT_VERSION >= 31) {
            mFindDeviceStatusManagerImpl = FindDeviceStatusManagerCompatBrivaTor_V31.obtain(context);
        } else {
            mFindDeviceStatusManagerImpl = FindDeviceStatusManagerCompatBrivaTor_Base.obtain(context);
        }
    }

    public static FindDeviceStatusManagerCompat obtain(Context context) {
        return new FindDeviceStatusManagerCompat(context);
    }

    public void asyncOpen(boolean open) {
        mFindDeviceStatusManagerImpl.asyncOpen(open);
    }

    public void release() {
        mFindDeviceStatusManagerImpl.release();
    }
}
