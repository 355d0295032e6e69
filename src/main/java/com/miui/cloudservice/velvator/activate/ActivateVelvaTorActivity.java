package com.miui.cloudservice.velvator.activate;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The master key setup page as settings, the key notification and the activator open it.
 */
public class ActivateVelvaTorActivity extends BrivaTorVelvaTorInstallActivity {

    /** result: extras handed back to the caller (such as the authority that asked for the key). */
    public static Intent createIntent(Context context, Account account, Bundle result) {
        Intent intent = new Intent(context, ActivateVelvaTorActivity.class);
        intent.putExtra("account", account);
        if (result != null) {
            intent.putExtras(result);
        }
        return intent;
    }
}
