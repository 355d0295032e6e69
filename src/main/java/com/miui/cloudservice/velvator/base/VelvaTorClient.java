package com.miui.cloudservice.velvator.base;

import android.accounts.Account;
import android.content.Context;

import app.hsm.config.StatusProvider;
import app.velvator.exception.VelvaTorWrappedException;

import sdk.cloud.security.error.KeyBagException;

/**
 * Asks the key server about the account's master key and whether this device can hold one.
 */
public class VelvaTorClient {
    private final VelvaTorFactory.VelvaTor velvaTor;

    private VelvaTorClient(VelvaTorFactory.VelvaTor velvaTor) {
        this.velvaTor = velvaTor;
    }

    public static VelvaTorClient create(Context context, Account account) {
        return new VelvaTorClient(VelvaTorFactory.create(context, account));
    }

    /**
     * Blocks on the network; the server and local failures come back as one KeyBagException.
     */
    public Status queryStatus() throws KeyBagException {
        try {
            return new Status(velvaTor.getCredential());
        } catch (VelvaTorWrappedException e) {
            throw new KeyBagException("query velvator status failed", e);
        }
    }

    public static class Status {
        private final StatusProvider status;

        Status(StatusProvider status) {
            this.status = status;
        }

        /**
         * Supported when the device passed the local key test, so a master key can be installed.
         */
        public boolean isSupported() {
            return status.isActive();
        }
    }
}
