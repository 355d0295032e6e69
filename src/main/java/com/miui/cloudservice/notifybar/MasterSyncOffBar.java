/*
 * A warning bar, not closable because it keeps the base default, whose action turns on the
 * device-wide master auto-sync switch through ContentResolver and shows a toast.
 */
package com.miui.cloudservice.notifybar;

import android.content.ContentResolver;
import android.content.Context;
import android.widget.Toast;

import com.miui.cloudservice.R;

public class MasterSyncOffBar extends AbsNotifyBar {
    @Override
    void click(Context context) {
        // This is one global switch, unlike the per-account enabling that AllSyncOffBar performs.
        ContentResolver.setMasterSyncAutomatically(true);
        Toast.makeText(context, R.string.brivator_main_head_menu_state_open, Toast.LENGTH_SHORT).show();
    }

    @Override
    BarType getBarType() {
        return BarType.WARNING;
    }

    @Override
    int getActionTitleId() {
        return R.string.warning_bar_action_turn_on_master_sync;
    }

    @Override
    int getTitleId() {
        return R.string.warning_bar_title_master_sync_off;
    }
}
