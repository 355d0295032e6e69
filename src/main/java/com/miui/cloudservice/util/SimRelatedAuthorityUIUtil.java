/*
 * Decides whether a SIM-dependent sync authority can sync for an account by checking each SIM
 * slot. A slot qualifies only when auto-sync is on for that authority and slot, a SIM is inserted
 * there, and the slot's activation status reads as activated.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;

import miui.telephony.CloudTelephonyManager;

public class SimRelatedAuthorityUIUtil {
    public static boolean isAuthoritySyncAvailable(Context context, Account account, String authority) {
        int multiSimCount = CloudTelephonyManager.getMultiSimCount();
        // Stops at the first slot that qualifies. With zero slots the answer is false.
        for (int i = 0; i < multiSimCount; i++) {
            if (isAuthoritySyncAvailableWithSimIndex(context, account, authority, i)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAuthoritySyncAvailableWithSimIndex(Context context, Account account, String authority, int simIndex) {
        // The && operators short-circuit, so the SIM state checks run only when auto-sync is on
        // for that slot.
        return SimRelatedAuthorityUtil.isSimAutoSyncOn(context, account, authority, simIndex) && SimStateUtil.isSimInserted(simIndex) && SimStateUtil.isSimActivated(simIndex);
    }
}
