// Stand-in for the maker's telephony manager: device ids, SIM states and SIM serial numbers per slot from Android's TelephonyManager.
package miui.cloud.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TelephonyManager {

    private final Context mContext;

    private TelephonyManager(Context context) {
        mContext = context;
    }

    public static TelephonyManager getDefault() {
        return new TelephonyManager(ActivityThread.currentApplication());
    }

    public static int getSIM_STATE_ABSENT() {
        return android.telephony.TelephonyManager.SIM_STATE_ABSENT;
    }

    private android.telephony.TelephonyManager tm() {
        return mContext.getSystemService(android.telephony.TelephonyManager.class);
    }

    /** The first slot's IMEI, else its MEID; null when there is none or it may not be read. */
    public String getMiuiDeviceId() {
        List<String> ids = getDeviceIdList();
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** The IMEI (or MEID) of every slot that has one. */
    public List<String> getDeviceIdList() {
        List<String> ids = new ArrayList<>();
        android.telephony.TelephonyManager tm = tm();
        if (tm == null) {
            return ids;
        }
        for (int slot = 0; slot < tm.getActiveModemCount(); slot++) {
            String id;
            try {
                id = tm.getImei(slot);
                if (TextUtils.isEmpty(id)) {
                    id = tm.getMeid(slot);
                }
            } catch (SecurityException | UnsupportedOperationException e) {
                id = null;
            }
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    public int getSimStateForSlot(int slot) {
        android.telephony.TelephonyManager tm = tm();
        return tm == null ? getSIM_STATE_ABSENT() : tm.getSimState(slot);
    }

    /** The ICCID of the SIM in the slot, or null. */
    public String getSimSerialNumberForSlot(int slot) {
        SubscriptionManager sm = mContext.getSystemService(SubscriptionManager.class);
        try {
            SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
            return info == null ? null : info.getIccId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
