/*
 * Builds the VelvaTor object that callers use for master-key credentials of one account. A numeric
 * account name yields ServiceVelvaTor, which forwards each call to a master key manager that sends
 * its requests through the shared VelvaTorHttpClient; any other name yields NoOpVelvaTor, which
 * reports itself unavailable and throws from every credential call. Callers can check isAvailable
 * first, but must still handle a null key from getKey.
 */
package com.miui.cloudservice.velvator.base;

import android.accounts.Account;
import android.content.Context;

import app.velvator.VelvaTorManagerFactory;
import app.velvator.VelvaTorMasterKeyManager;
import app.velvator.exception.VelvaTorWrappedException;
import velvator.format.AesCbcCipher;
import app.hsm.config.StatusProvider;

public class VelvaTorFactory {
    /**
     * A non-numeric account name gets a velvator that is never available and whose operations all
     * fail.
     */
    public static VelvaTor create(Context context, Account account) {
        try {
            // Long.parseLong also throws NumberFormatException for a null name or one outside the
            // long range, so those accounts get the no-op path too; a name of "12345" becomes
            // account id 12345.
            long accountId = Long.parseLong(account.name);
            // The manager sends its requests through the process-wide singleton client, whose
            // request methods require the passed id to match the device account name.
            return new ServiceVelvaTor(VelvaTorManagerFactory.createVelvaTorMasterKeyManager(
                    context,
                    (short) 11,
                    accountId,
                    15 * 60 * 1000,
                    VelvaTorHttpClient.getInstance()
            ));
        } catch (NumberFormatException e) {
            return new NoOpVelvaTor();
        }
    }

    public interface VelvaTor {
        boolean isAvailable();

        StatusProvider getCredential() throws VelvaTorWrappedException;

        void saveCredential(StatusProvider masterKeyStatus, String pwd)
                throws VelvaTorWrappedException;

        void updateCredential(StatusProvider masterKeyStatus, String newPwd)
                throws VelvaTorWrappedException;

        void removeCredential(StatusProvider masterKeyStatus, String pwd)
                throws VelvaTorWrappedException;

        AesCbcCipher getKey();
    }

    /**
     * Has no message or cause of its own; the no-op velvator throws it wrapped in
     * VelvaTorWrappedException from every credential method.
     */
    public static class UnsupportedVelvaTorException extends Exception {

    }

    /**
     * Holds one manager for its lifetime and adds no logic: each method is a single forwarding
     * call, and exceptions from the manager pass through unchanged.
     */
    private static class ServiceVelvaTor implements VelvaTor {
        private final VelvaTorMasterKeyManager velvaTor;

        private ServiceVelvaTor(VelvaTorMasterKeyManager velvaTor) {
            this.velvaTor = velvaTor;
        }

        @Override
        public boolean isAvailable() {
            return velvaTor.isCreated();
        }

        @Override
        public StatusProvider getCredential() throws VelvaTorWrappedException {
            return this.velvaTor.getMasterKey();
        }

        @Override
        public void saveCredential(StatusProvider masterKeyStatus, String pwd)
                throws VelvaTorWrappedException {
            this.velvaTor.restoreMasterKey(masterKeyStatus, pwd);
        }

        @Override
        public void updateCredential(StatusProvider masterKeyStatus, String newPwd)
                throws VelvaTorWrappedException {
            this.velvaTor.resetMasterKey(masterKeyStatus, newPwd);
        }

        @Override
        public void removeCredential(StatusProvider masterKeyStatus, String pwd)
                throws VelvaTorWrappedException {
            this.velvaTor.createMasterKey(masterKeyStatus, pwd);
        }

        @Override
        public AesCbcCipher getKey() {
            return this.velvaTor.getKeyStoreEntry();
        }
    }

    /**
     * Used when the account name is not numeric; availability stays false for the object's whole
     * lifetime.
     */
    private static class NoOpVelvaTor implements VelvaTor {

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public StatusProvider getCredential() throws VelvaTorWrappedException {
            // This is wrapped so that VelvaTorTask unwraps it to an UnsupportedVelvaTorException,
            // which then maps to ERROR_UNKNOWN.
            throw new VelvaTorWrappedException(new UnsupportedVelvaTorException());
        }

        @Override
        public void saveCredential(StatusProvider masterKeyStatus, String pwd)
                throws VelvaTorWrappedException {
            throw new VelvaTorWrappedException(new UnsupportedVelvaTorException());
        }

        @Override
        public void updateCredential(StatusProvider masterKeyStatus, String newPwd)
                throws VelvaTorWrappedException {
            throw new VelvaTorWrappedException(new UnsupportedVelvaTorException());
        }

        @Override
        public void removeCredential(StatusProvider masterKeyStatus, String pwd)
                throws VelvaTorWrappedException {
            throw new VelvaTorWrappedException(new UnsupportedVelvaTorException());
        }

        @Override
        public AesCbcCipher getKey() {
            // Callers must handle null here, because the no-op velvator has no key store entry.
            return null;
        }
    }
}
