/*
 * The dialog is the activity's whole interface, and the activity finishes on every answer: OK,
 * Cancel or backing out. Without a signed-in account no dialog appears and the activity closes at
 * once.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.AuthorizeSimIdHelper;

import miui.accounts.ExtraAccountManager;
import miui.telephony.CloudTelephonyManager;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

/**
 * Asks the user to confirm a SIM card the account has not seen in its slot. Confirming authorizes
 * the SIMs waiting in every slot and turns the paused syncs back on; leaving keeps them paused.
 */
public class BrivaTorCheckSimActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account account = ExtraAccountManager.getXiaomiAccount(this);
        if (account == null) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.brivator_check_sim_notify_title)
                .setMessage(R.string.brivator_check_sim_notify_text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    authorizeWaitingSims(account);
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    private void authorizeWaitingSims(Account account) {
        // Each slot that has a waiting SIM id moves that id into the account's authorized list and
        // clears the slot's waiting entry; slots without one are skipped.
        for (int slot = 0; slot < CloudTelephonyManager.getMultiSimCount(); slot++) {
            String simId = AuthorizeSimIdHelper.getUnauthorizedSimIdOnSlot(this, account, slot);
            if (simId != null) {
                AuthorizeSimIdHelper.addAuthorizedSimId(this, account, simId, slot);
                AuthorizeSimIdHelper.setUnauthorizedSimIdOnSlot(this, account, slot, null);
            }
        }
        // Runs once after all slots are handled, even when no slot had a waiting SIM.
        AuthorizeSimIdHelper.performSimAuthorizing(this, account);
    }
}
