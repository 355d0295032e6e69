/*
 * Runs as a retry task that asks a DeviceIdProvider.Provider for a device ID. A null or empty
 * result counts as a failed attempt. The first non-empty ID is cached through
 * DeviceIdProvider.cacheDeviceId and then returned.
 */
package app.telephony;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import lib.core.util.retry.Retry;

final class DeviceIdFetcher implements Retry.Task<String>
{
    final DeviceIdProvider.Provider provider;
    final Context context;

    DeviceIdFetcher(DeviceIdProvider.Provider provider, Context context)
    {
        this.provider = provider;
        this.context = context;
    }

    // Throwing RetryException makes the caller try again later.
    @Override
    public String fetch(long timeout, long retries) throws Retry.RetryException
    {
        String deviceId = provider.getDeviceId(context);
        // TextUtils.isEmpty is true for both null and "", so either one leads to another attempt.
        if (TextUtils.isEmpty(deviceId))
        {
            Log.i("CloudTelephonyManager", "deviceid is empty after " + retries + " retries");
            throw new Retry.RetryException();
        }
        Log.i("CloudTelephonyManager", "got deviceid after " + retries + " retries");
        // Caching happens only after the emptiness check, so an empty ID is never stored.
        DeviceIdProvider.cacheDeviceId(deviceId);
        return deviceId;
    }
}
