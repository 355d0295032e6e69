// Stand-in for the market SDK's update-dialog helper: the dialog's button starts the update.
package com.market.sdk;

class UpdateHelper {
    static void handleDialogClick() {
        MarketUpdateAgent.startUpdate();
    }
}
