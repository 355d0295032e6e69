/*
 * Confirms the permission choice in the host fragment's multi-choice dialog. When at least one
 * item is checked, it forwards the captured channel to ShareEntranceFragment.onChannelSelected.
 * Otherwise it shows an error toast and goes no further.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.miui.cloudservice.R;

import app.mode.Channel;

class PermissionCheckListener implements DialogInterface.OnClickListener {
    final Channel channel;
    final ShareEntranceFragment host;

    PermissionCheckListener(ShareEntranceFragment shareEntranceFragment, Channel channel) {
        this.host = shareEntranceFragment;
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean isNonePermisionChecked = true;
        SparseBooleanArray checked = host.multiChoiceDialog.getListView().getCheckedItemPositions();
        // getCheckedItemPositions can keep entries with a false value for items that were
        // unchecked, so each value is tested rather than relying on size. For example, an array
        // holding only {2: false} still counts as nothing checked.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                isNonePermisionChecked = false;
                break;
            }
        }
        if (isNonePermisionChecked) {
            Toast.makeText(host.hostActivity, R.string.share_sdk_permission_checked_error, Toast.LENGTH_SHORT).show();
        } else {
            ShareEntranceFragment.onChannelSelected(host, channel);
        }
    }
}
