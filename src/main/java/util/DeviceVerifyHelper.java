/*
 * Starts the account app's confirm-credentials flow for the signed-in account and launches the
 * page it returns with request code 0, so the activity's onActivityResult gets the answer. Every
 * path that does not launch that page finishes the activity instead.
 */
package util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import logging.Logger;

import miui.accounts.ExtraAccountManager;

/**
 * Asks the account app to confirm the account's password; its page answers with request code 0.
 */
public class DeviceVerifyHelper {
    public static void startVerify(Activity activity) {
        Account account = ExtraAccountManager.getXiaomiAccount(activity);
        if (account == null) {
            activity.finish();
            return;
        }
        Bundle options = new Bundle();
        options.putString("service_id", "brivator");
        // With a null handler the callback runs on the main thread, so startActivityForResult and
        // finish are called there.
        AccountManager.get(activity).confirmCredentials(account, options, null, future -> {
            try {
                Intent intent = (Intent) future.getResult().get(AccountManager.KEY_INTENT);
                if (intent != null) {
                    activity.startActivityForResult(intent, 0);
                    return;
                }
            } catch (Exception e) {
                Logger.error("DeviceVerifyHelper", "confirm credentials failed", e);
            }
            activity.finish();
        }, null);
    }
}
