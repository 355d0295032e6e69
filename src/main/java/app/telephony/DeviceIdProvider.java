package app.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.sync.util.FindDeviceSupport;

import lib.core.util.retry.Retry;

import miui.telephony.exception.IllegalDeviceException;

/**
 * The device id the cloud services key on: the phone's own id on a device with telephony, else
 * the fallback identifier. The id may not be ready at boot, so it is polled until the provider's
 * timeout and cached once found.
 */
public final class DeviceIdProvider {
    private static volatile String sCachedDeviceId;

    /**
     * One source of device ids with its polling schedule.
     */
    interface Provider {
        boolean isValid(Context context, String deviceId);

        String getDeviceId(Context context);

        long getTimeout(Context context);

        long getRetryDelay(Context context);
    }

    private DeviceIdProvider() {
    }

    static void cacheDeviceId(String deviceId) {
        sCachedDeviceId = deviceId;
    }

    private static Provider getProvider(Context context) {
        return FindDeviceSupport.hasTelephonyFeature(context) ? new MiuiProvider() : new FallbackProvider();
    }

    public static String getDeviceId(Context context) throws IllegalDeviceException {
        return getDeviceId(context, getProvider(context).getTimeout(context));
    }

    /**
     * Blocks for up to timeoutMillis; throws when no valid id came within that time.
     */
    public static String getDeviceId(Context context, long timeoutMillis) throws IllegalDeviceException {
        Provider provider = getProvider(context);
        String cached = sCachedDeviceId;
        if (provider.isValid(context, cached)) {
            return cached;
        }
        DeviceIdFetcher fetcher = new DeviceIdFetcher(provider, context);
        long deadline = SystemClock.elapsedRealtime() + timeoutMillis;
        for (long retries = 0; ; retries++) {
            try {
                String deviceId = fetcher.fetch(timeoutMillis, retries);
                if (!provider.isValid(context, deviceId)) {
                    throw new IllegalDeviceException();
                }
                return deviceId;
            } catch (Retry.RetryException e) {
                long delay = provider.getRetryDelay(context);
                if (SystemClock.elapsedRealtime() + delay > deadline) {
                    Log.w("DeviceIdProvider", "no device id within " + timeoutMillis + " ms");
                    throw new IllegalDeviceException();
                }
                SystemClock.sleep(delay);
            }
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) ActivityThread.currentApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * SIM slots the hardware has.
     */
    public static int getSimSlotCount() {
        TelephonyManager tm = telephony();
        return tm == null ? 0 : tm.getSupportedModemCount();
    }

    /**
     * SIM slots in use now (single or multi SIM mode).
     */
    public static int getSimCount() {
        TelephonyManager tm = telephony();
        return tm == null ? 0 : tm.getActiveModemCount();
    }
}
