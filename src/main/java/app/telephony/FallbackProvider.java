/*
 * Supplies device IDs for the Provider interface from lib.device.DeviceIdentifier and checks them
 * with FindDeviceSupport's fallback rule. It gives the retry a 60000 timeout with 10000 between
 * attempts.
 */
package app.telephony;

import android.content.Context;

import app.sync.util.FindDeviceSupport;

import lib.device.DeviceIdentifier;

final class FallbackProvider implements DeviceIdProvider.Provider
{
    @Override
    public boolean isValid(Context context, String deviceId)
    {
        return FindDeviceSupport.isValidFallbackDeviceId(deviceId);
    }

    @Override
    public String getDeviceId(Context context)
    {
        return DeviceIdentifier.get(context).getId();
    }

    @Override
    public long getTimeout(Context context)
    {
        // With these values the timeout is six times the retry delay, compared with sixty times in
        // MiuiProvider.
        return 60000L;
    }

    @Override
    public long getRetryDelay(Context context)
    {
        return 10000L;
    }
}
