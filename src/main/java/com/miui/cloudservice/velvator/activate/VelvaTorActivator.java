/*
 * Singleton entry point that starts the activation activity from a fragment, so the result comes
 * back to that fragment under the given request code.
 */
package com.miui.cloudservice.velvator.activate;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class VelvaTorActivator {

    public static VelvaTorActivator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the instance lazily;
     * the JVM runs class initialization once, so only one instance is made.
     */
    private static class InstanceHolder {
        public static VelvaTorActivator INSTANCE = new VelvaTorActivator();
    }

    private VelvaTorActivator() {
    }

    public void startActivateVelvaTor(Fragment fragment, Account account, int requestCode, Bundle result) {
        Context context = fragment.getActivity();
        Intent startIntent = ActivateVelvaTorActivity.createIntent(context, account, result);
        fragment.startActivityForResult(startIntent, requestCode);
    }
}
