/*
 * Supplies device IDs for the Provider interface by reading the MIUI ID from the cloud
 * TelephonyManager and checks them with FindDeviceSupport's MIUI rule. Its timeout is longer and
 * its retry delay shorter than FallbackProvider's.
 */
package app.telephony;

import android.content.Context;

import app.sync.util.FindDeviceSupport;

import miui.cloud.telephony.TelephonyManager;

final class MiuiProvider implements DeviceIdProvider.Provider
{
    @Override
    public boolean isValid(Context context, String deviceId)
    {
        return FindDeviceSupport.isValidMiuiDeviceId(deviceId);
    }

    @Override
    public String getDeviceId(Context context)
    {
        return TelephonyManager.getDefault().getMiuiDeviceId();
    }

    @Override
    public long getTimeout(Context context)
    {
        // 300000 divided by the 5000 retry delay gives sixty delay intervals, compared with six
        // for FallbackProvider.
        return 300000L;
    }

    @Override
    public long getRetryDelay(Context context)
    {
        return 5000L;
    }
}
