/*
 * Answers per-slot and any-slot questions about SIM presence and activation status. Each any-slot
 * loop runs over CloudTelephonyManager's multi-SIM count and stops at the first match, returning
 * false when there are no slots. Presence compares the slot's SIM state with the absent state. The
 * activation checks compare ActivateStatusReceiver's status code with fixed values.
 */
package com.miui.cloudservice.util;

import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import miui.cloud.telephony.TelephonyManager;
import miui.telephony.CloudTelephonyManager;

public class SimStateUtil {
    public static boolean hasInsertedUnActivatedSim() {
        int multiSimCount = CloudTelephonyManager.getMultiSimCount();
        for (int i = 0; i < multiSimCount; i++) {
            boolean isSimInserted = isSimInserted(i);
            // The slot counts as unactivated only when its status is exactly 1. Any other status
            // clears the flag.
            boolean isUnActivated = true;
            if (ActivateStatusReceiver.getActivateStatus(i) != 1) {
                isUnActivated = false;
            }
            if (isSimInserted && isUnActivated) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasInsertedSim() {
        int multiSimCount = CloudTelephonyManager.getMultiSimCount();
        for (int i = 0; i < multiSimCount; i++) {
            if (isSimInserted(i)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSimInserted(int slot) {
        // Every state other than absent counts as inserted.
        return TelephonyManager.getDefault().getSimStateForSlot(slot) != TelephonyManager.getSIM_STATE_ABSENT();
    }

    public static boolean hasActivatingSim() {
        int multiSimCount = CloudTelephonyManager.getMultiSimCount();
        for (int i = 0; i < multiSimCount; i++) {
            if (isSimActivating(i)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSimActivating(int slot) {
        return ActivateStatusReceiver.getActivateStatus(slot) == 2;
    }

    public static boolean isSimActivated(int slot) {
        return ActivateStatusReceiver.getActivateStatus(slot) == 3;
    }
}
