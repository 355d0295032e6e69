// Stand-in for the maker's cloud telephony manager: SIM slot count, the device id (waiting until it can be read), SIM ids.
package miui.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.SubscriptionManager;

import miui.telephony.exception.IllegalDeviceException;

public class CloudTelephonyManager {

    public static int getMultiSimCount() {
        android.telephony.TelephonyManager tm =
                ActivityThread.currentApplication().getSystemService(android.telephony.TelephonyManager.class);
        return tm == null ? 0 : tm.getActiveModemCount();
    }

    /** The device id (an IMEI of 15 digits or an MEID of 14 hex digits), polled for up to timeoutMillis. */
    public static String blockingGetDeviceId(Context context, long timeoutMillis) throws IllegalDeviceException {
        long deadline = SystemClock.elapsedRealtime() + timeoutMillis;
        while (true) {
            String id = miui.cloud.telephony.TelephonyManager.getDefault().getMiuiDeviceId();
            if (id != null && id.matches("[0-9]{15}|[0-9A-Fa-f]{14}")) {
                return id;
            }
            if (SystemClock.elapsedRealtime() >= deadline) {
                throw new IllegalDeviceException("no valid device id within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(Math.min(500, Math.max(1, deadline - SystemClock.elapsedRealtime())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalDeviceException("interrupted while waiting for the device id");
            }
        }
    }

    /** The ICCID of the SIM in the slot. */
    public static String getSimId(Context context, int slot) {
        return miui.cloud.telephony.TelephonyManager.getDefault().getSimSerialNumberForSlot(slot);
    }

    /** The slot of the SIM with this subscription id, or -1. */
    public static int getSlotIdBySimId(Context context, long simId) {
        return SubscriptionManager.getSlotIndex((int) simId);
    }
}
