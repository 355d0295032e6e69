/*
 * A hint bar that keeps the base default of not being closable, and whose action turns on sync for
 * all items of the account returned by ExtraAccountManager.
 */
package com.miui.cloudservice.notifybar;

import android.accounts.Account;
import android.content.Context;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.AuthorizeSimIdHelper;
import com.miui.cloudservice.util.SyncSettingUtil;

import miui.accounts.ExtraAccountManager;

public class AllSyncOffBar extends AbsNotifyBar {

    @Override
    void click(Context context) {
        enableAllSyncIfNeeded(context);
    }

    private void enableAllSyncIfNeeded(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        // With no account, or when the SIM authorization check fails, nothing happens and no toast
        // is shown; the toast only follows the call that enables sync.
        if (account != null &&
                AuthorizeSimIdHelper.checkSimAuthorited(context, account)) {
            SyncSettingUtil.enableSyncAllForAccountLoginCloudPolicy(context, account, "AllSyncOffBar");
            Toast.makeText(context, R.string.brivator_main_head_menu_state_open, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    BarType getBarType() {
        return BarType.HINT;
    }

    @Override
    int getActionTitleId() {
        return R.string.warning_bar_action_turn_on_sync;
    }

    @Override
    int getTitleId() {
        return R.string.warning_bar_title_sync_off;
    }
}
