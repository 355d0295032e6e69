/*
 * Answers SIM and display questions: whether a slot holds a SIM, whether a slot's activation
 * status equals one of the values 1, 2 or 3 tested here, and whether the screen has rounded
 * corners. The any-slot checks loop over slots 0 up to the slot count minus one and stop at the
 * first match.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.WindowManager;

import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import app.telephony.DeviceIdProvider;
import miui.cloud.telephony.TelephonyManager;

public class DeviceUtils {
    public static boolean isAnySimActivating() {
        int totalNum = DeviceIdProvider.getSimSlotCount();
        for (int i = 0; i < totalNum; i++) {
            if (isSimActivating(i)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasInsertedSim() {
        int totalNum = DeviceIdProvider.getSimSlotCount();
        for (int i = 0; i < totalNum; i++) {
            if (isSimInserted(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否存在已插入且激活状态为1的卡
     */
    public static boolean hasInsertedSimWithStatus1() {
        int totalNum = DeviceIdProvider.getSimSlotCount();
        for (int i = 0; i < totalNum; i++) {
            boolean isSimInserted = isSimInserted(i);
            // The status is read for every slot, inserted or not, so the log shows each slot's
            // pair.
            int activateStatus = ActivateStatusReceiver.getActivateStatus(i);
            Log.d("SimStateUtil", "sim inserted=" + isSimInserted + ", activateStatus=" + activateStatus);
            // Both must hold, so a status of 1 on an empty slot does not count.
            if (isSimInserted && activateStatus == 1) return true;
        }
        return false;
    }

    public static boolean isSimActivated(int slot) {
        return ActivateStatusReceiver.getActivateStatus(slot) == 3;
    }

    public static boolean isSimActivating(int slot) {
        return ActivateStatusReceiver.getActivateStatus(slot) == 2;
    }

    /**
     * True when the display has rounded corners.
     */
    public static boolean isRoundCorner(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Only the bottom-left corner is queried; null there means no rounded corner is reported.
        return display.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT) != null;
    }

    public static boolean isSimInserted(int slot) {
        // Any state other than absent counts as inserted.
        return TelephonyManager.getDefault().getSimStateForSlot(slot)
                != TelephonyManager.getSIM_STATE_ABSENT();
    }
}
