/*
 * Holds the values of one pay confirmation: the chosen channel, whether balance was offered and
 * whether it was used, for StatReporter to record.
 */
package com.miui.cloudservice.hybrid;

import com.miui.cloudservice.stat.StatEvent;

class PayConfirmStats implements StatEvent {
    final PayInfoDialogFragment owner;
    final String channel;
    final boolean balanceAvailable;
    final boolean useBalance;

    PayConfirmStats(PayInfoDialogFragment owner, String channel, boolean balanceAvailable, boolean useBalance) {
        this.owner = owner;
        this.channel = channel;
        this.balanceAvailable = balanceAvailable;
        this.useBalance = useBalance;
    }
}
