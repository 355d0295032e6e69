/*
 * Declares the lifecycle of a loadable plug-in: init, release, binder and version access, and stop
 * checks. The nested manager interface lets a plug-in query or release binders by plug-in and
 * interface name, and report that it stopped.
 */
package com.xiaomi.aicr.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;

public interface PlugIn {
    void init(Context context, PlugInManagerInterface plugInManager, Resources resources);
    void release();
    IBinder getBinder();
    String getVersion();
    boolean canStop();
    void restorePreviousState();

    interface PlugInManagerInterface {
        IBinder queryBinder(String plugInName, String interfaceName, Bundle params);
        void releaseBinder(String plugInName, String interfaceName);
        void onPlugInStop(IBinder binder, String reason);
    }
}
