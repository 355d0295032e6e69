/*
 * Handles a broadcast announcing an inserted SIM: it checks the action, reads the slot and SIM id
 * extras, and passes them to checkOrConfirmSim. That method goes on only when an account is signed
 * in and the slot holds no virtual SIM. It then asks AuthorizeSimIdHelper to check the SIM id on
 * that slot and afterwards to run SIM authorizing for the account.
 */
package com.miui.cloudservice;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.cloudservice.util.AuthorizeSimIdHelper;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class XSIMStateNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is logged and ignored rather than thrown.
        if (!"com.xiaomi.X_SIM_INSERTED".equals(intent.getAction())) {
            XLogger.loge("ACTION DENIED. ");
            return;
        }

        int slotId = intent.getIntExtra("slot_id", -1);
        // -1 is the default when the extra is absent, so a missing slot fails the receiver with an
        // exception.
        if (slotId == -1) {
            throw new IllegalStateException("slotId == -1");
        }
        String simId = intent.getStringExtra("sim_id");
        if (TextUtils.isEmpty(simId)) {
            throw new IllegalArgumentException("Empty simId. ");
        }
        checkOrConfirmSim(context, slotId, simId);
    }

    /**
     * Check new inserted sim id, or go for confirmation.
     */
    public static void checkOrConfirmSim(Context context, int slotId,
            String simId) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        boolean isVirtualSim = AuthorizeSimIdHelper.isVirtualSimCard(context,
                slotId);
        if (account == null || isVirtualSim) {
            XLogger.log("No xiaomi account. ");
            return;
        }

        XLogger.log("Has xiaomi account and not virtual card inserted. " + "" +
                "Check or confirm sim card.");
        // Non virtual sim card inserted.
        checkOrConfirmNewSimCard(context, account, simId, slotId);
    }

    private static void checkOrConfirmNewSimCard(Context ctx, Account account,
            String simId, int slotId) {
        // The SIM id check on the slot runs before authorizing is performed for the account.
        AuthorizeSimIdHelper.checkSimIdOnSlot(ctx, account, slotId, simId);
        AuthorizeSimIdHelper.performSimAuthorizing(ctx, account);
    }
}
