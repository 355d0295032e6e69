/*
 * Dialog button handler for an invite confirmation. On click it passes the channel captured at
 * construction to ShareEntranceFragment.onChannelSelected for the host fragment, whichever button
 * index is reported.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.DialogInterface;

import app.mode.Channel;

class InviteConfirmListener implements DialogInterface.OnClickListener {
    final Channel channel;
    final ShareEntranceFragment host;

    InviteConfirmListener(ShareEntranceFragment shareEntranceFragment, Channel channel) {
        this.host = shareEntranceFragment;
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShareEntranceFragment.onChannelSelected(host, this.channel);
    }
}
