/*
 * On the positive button, starts the market SDK update and then records a click stat event under a
 * fixed event id, passing no StatEvent object.
 */
package com.miui.cloudservice.notify;

import android.content.DialogInterface;

import com.market.sdk.MarketUpdateAgent;
import com.miui.cloudservice.stat.StatEvent;
import com.miui.cloudservice.stat.StatReporter;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MarketUpdateAgent.startUpdate();

        StatEvent event = null;
        StatReporter.recordEventWithData("click", event, "600.1.3.1.17229");
    }
}
