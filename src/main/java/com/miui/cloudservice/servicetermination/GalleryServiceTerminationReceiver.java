/*
 * Reacts to the broadcast action com.miui.cloudservice.LOCAL_GALLERY_SYNC_SERVICE_TERMINATED by
 * handing the termination to ServiceTerminationHelper; any other action is ignored. On builds
 * where Build.IS_INTERNATIONAL_BUILD is false it only logs and returns.
 */
package com.miui.cloudservice.servicetermination;

import logging.Logger;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import miui.accounts.ExtraAccountManager;
import miui.os.Build;

import termination.ServiceTerminationHelper;

public class GalleryServiceTerminationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.miui.cloudservice.LOCAL_GALLERY_SYNC_SERVICE_TERMINATED"
                .equals(intent.getAction())) {
            if (!Build.IS_INTERNATIONAL_BUILD) {
                Logger.info("GalleryServiceTerminationReceiver", "cn build not support yet");
                return;
            }

            Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
            // A null account means nobody is signed in, so onTerminatedWithoutAccount gets only
            // the context and the method returns before onTerminated, which needs the account.
            if (xiaomiAccount == null) {
                Logger.info("GalleryServiceTerminationReceiver", "gallery sync service terminated by receiver without account login");
                ServiceTerminationHelper.onTerminatedWithoutAccount(context);
                return;
            }

            Logger.info("GalleryServiceTerminationReceiver", "gallery sync service terminated by receiver");
            ServiceTerminationHelper.onTerminated(context, xiaomiAccount);
        }
    }
}
