/*
 * Drives the client side of a master key lifecycle for one hsid/huser pair at a fixed security
 * level: it fetches server state, then creates, restores or resets the key. The status passed to
 * the create, restore and reset methods is cast to the private VelvaTorState, which only
 * getMasterKey hands out here, and its isEnabled and isActive flags decide which of those methods
 * may run. Each of those paths opens a session for the level, takes its attestation, sends the PIN
 * and key data through the shared protocol client, then stores the returned key config into the
 * same session. Protocol and session failures surface as VelvaTorWrappedException.
 */
package app.velvator;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import app.velvator.exception.VelvaTorException;
import app.velvator.exception.VelvaTorWrappedException;
import app.velvator.protocol.VelvaTorProtocolClient;
import app.velvator.protocol.RequestSender;
import app.hsm.config.BaseConfig;
import app.hsm.config.BasicConfig;
import app.hsm.config.ChainedConfig;
import app.hsm.config.StatusProvider;
import app.secure.request.MasterKeyConfig;
import velvator.VelvaTorSession;
import velvator.KeyHolder;
import velvator.MasterKeyManager;
import velvator.format.AesCbcCipher;

import java.util.HashSet;

public class VelvaTorMasterKeyManager {
    private final Context context;
    private final short hsid;
    private final long huser;
    private final VelvaTorProtocolClient protocolClient;
    private final MasterKeyManager masterKeyManager;
    /**
     * Holds only 200000 or 900000, as the constructor enforces; 900000 selects the hard-session
     * paths below and any other accepted value selects the soft ones.
     */
    private final int secureLevel;

    VelvaTorMasterKeyManager(Context context, short hsid, long huser, int secureLevel, RequestSender requestSender) {
        // Any other level is rejected before any field is set. The protocol client comes from a
        // per-pair cache, so this throws IllegalArgumentException if a different RequestSender was
        // already registered for the same hsid and huser.
        if (secureLevel == 200000 || secureLevel == 900000) {
            this.context = context;
            this.hsid = hsid;
            this.huser = huser;
            this.secureLevel = secureLevel;
            this.protocolClient = VelvaTorProtocolClient.getInstance(context, hsid, huser, requestSender);
            this.masterKeyManager = MasterKeyManager.getInstance();
            return;
        }
        throw new IllegalArgumentException("secureLevel != SECURE_LEVEL_SOFTWARE && secureLevel != SECURE_LEVEL_HARDWARE");
    }

    /**
     * Reads the locally stored key for this pair with no network or thread check; isCreated treats
     * a null result as no key present.
     */
    public AesCbcCipher getKeyStoreEntry() {
        return this.masterKeyManager.loadKey(this.context, this.hsid, this.huser);
    }

    /**
     * Blocking network call, so it refuses the main thread; the returned status is the object the
     * mutating methods expect back.
     */
    public StatusProvider getMasterKey() throws VelvaTorWrappedException {
        ensureWorkerThread();
        VelvaTorState state = fetchServerKeyInfo();
        int serverLevel = state.velvaTor.config.clientSecureLevel;
        int expectedLevel = this.secureLevel;
        // The server's client level must match the level this manager was built with; on mismatch
        // the message reports the server's value, not the expected one.
        if (serverLevel == expectedLevel) {
            return state;
        }
        throw new IllegalStateException("wrong security level, should be " + serverLevel);
    }

    public boolean isCreated() {
        return getKeyStoreEntry() != null;
    }

    /**
     * Precondition is a status from getMasterKey whose server config has no master key version yet
     * and whose session check succeeded.
     */
    public void createMasterKey(StatusProvider status, String securePin) throws VelvaTorWrappedException {
        ensureWorkerThread();
        // isEnabled reflects whether the server config carries a master key version, so an
        // existing key blocks creation.
        if (status.isEnabled()) {
            throw new IllegalStateException("already created");
        }
        // isActive is false when the hard session was unavailable, attestation failed, the root
        // was not trusted or the test import failed in fetchServerKeyInfo.
        if (status.isActive()) {
            try {
                BaseConfig base = ((VelvaTorState) status).velvaTor;
                VelvaTorSession hki = getKeyStoreForLevel();
                KeyHolder wrappedKeys = hki.getAttestation();
                // Arguments are positional: zone, nonce, hsmAad, createHsmKey and hsmKey fill the
                // clientSecureLevel, clientInfo, clientNonce, encKey and signKey slots in that
                // order. A non-chained config, as the soft path returns, yields an empty ersatz
                // set, so every certificate is sent in full.
                MasterKeyConfig keyConfig = this.protocolClient.createVelvaTor(this.secureLevel, (short) 1, securePin, wrappedKeys.getPublicKeyParams(), wrappedKeys.getCertificates(), base instanceof ChainedConfig ? ((ChainedConfig) base).caInfo.caCertificates : new HashSet(), base.config.zone, base.config.nonce, base.config.hsmAad, base.config.createHsmKey, base.config.hsmKey);
                // The key is stored only after the server's signed result has been verified inside
                // the protocol client.
                hki.storeWrappedKey(wrappedKeys, keyConfig);
                return;
            } catch (VelvaTorProtocolClient.ProtocolRequestException e) {
                throw new VelvaTorWrappedException(e);
            } catch (RequestSender.RequestSenderException e) {
                throw new VelvaTorWrappedException(e);
            } catch (VelvaTorProtocolClient.ProtocolWrapException e) {
                throw new VelvaTorWrappedException(e);
            } catch (VelvaTorException e) {
                throw new VelvaTorWrappedException(e);
            } catch (VelvaTorProtocolClient.ServerErrorException e) {
                throw new VelvaTorWrappedException(e);
            }
        } else {
            throw new IllegalStateException("can't install");
        }
    }

    /**
     * Unlike createMasterKey, this needs a server key to exist already, and it goes through
     * resetVelvaTor rather than restoreVelvaTor, always with tag 1.
     */
    public void restoreMasterKey(StatusProvider status, String securePin) throws VelvaTorWrappedException {
        ensureWorkerThread();
        if (status.isEnabled()) {
            if (status.isActive()) {
                try {
                    BaseConfig base = ((VelvaTorState) status).velvaTor;
                    VelvaTorSession hki = getKeyStoreForLevel();
                    KeyHolder wrappedKeys = hki.getAttestation();
                    // Same argument mapping as in createMasterKey; only the protocol call differs.
                    MasterKeyConfig keyConfig = this.protocolClient.resetVelvaTor(this.secureLevel, (short) 1, securePin, wrappedKeys.getPublicKeyParams(), wrappedKeys.getCertificates(), base instanceof ChainedConfig ? ((ChainedConfig) base).caInfo.caCertificates : new HashSet(), base.config.zone, base.config.nonce, base.config.hsmAad, base.config.createHsmKey, base.config.hsmKey);
                    hki.storeWrappedKey(wrappedKeys, keyConfig);
                    return;
                } catch (VelvaTorProtocolClient.ProtocolRequestException e) {
                    throw new VelvaTorWrappedException(e);
                } catch (RequestSender.RequestSenderException e) {
                    throw new VelvaTorWrappedException(e);
                } catch (VelvaTorProtocolClient.ProtocolWrapException e) {
                    throw new VelvaTorWrappedException(e);
                } catch (VelvaTorException e) {
                    throw new VelvaTorWrappedException(e);
                } catch (VelvaTorProtocolClient.ServerErrorException e) {
                    throw new VelvaTorWrappedException(e);
                }
            } else {
                throw new IllegalStateException("can't install");
            }
        } else {
            throw new IllegalStateException("not created yet");
        }
    }

    /**
     * Despite the name, this goes through installMasterKey, which calls restoreVelvaTor with tag 1.
     */
    public void resetMasterKey(StatusProvider status, String newPin) throws VelvaTorWrappedException {
        installMasterKey(status, newPin, (short) 1);
    }

    /**
     * Shared body behind resetMasterKey: same preconditions as restoreMasterKey, but it calls
     * restoreVelvaTor and passes the caller's tag through, which also reaches MasterKeyConfig
     * parsing of the result.
     */
    private void installMasterKey(StatusProvider status, String pin, short tag) throws VelvaTorWrappedException {
        ensureWorkerThread();
        if (status.isEnabled()) {
            if (status.isActive()) {
                try {
                    BaseConfig base = ((VelvaTorState) status).velvaTor;
                    VelvaTorSession hki = getKeyStoreForLevel();
                    KeyHolder wrappedKeys = hki.getAttestation();
                    MasterKeyConfig keyConfig = this.protocolClient.restoreVelvaTor(this.secureLevel, tag, pin, wrappedKeys.getPublicKeyParams(), wrappedKeys.getCertificates(), base instanceof ChainedConfig ? ((ChainedConfig) base).caInfo.caCertificates : new HashSet(), base.config.zone, base.config.nonce, base.config.hsmAad, base.config.createHsmKey, base.config.hsmKey);
                    hki.storeWrappedKey(wrappedKeys, keyConfig);
                    return;
                } catch (VelvaTorProtocolClient.ProtocolRequestException e) {
                    throw new VelvaTorWrappedException(e);
                } catch (RequestSender.RequestSenderException e) {
                    throw new VelvaTorWrappedException(e);
                } catch (VelvaTorProtocolClient.ProtocolWrapException e) {
                    throw new VelvaTorWrappedException(e);
                } catch (VelvaTorException e) {
                    throw new VelvaTorWrappedException(e);
                } catch (VelvaTorProtocolClient.ServerErrorException e) {
                    throw new VelvaTorWrappedException(e);
                }
            } else {
                throw new IllegalStateException("can't install");
            }
        } else {
            throw new IllegalStateException("not created yet");
        }
    }

    /**
     * Opens a session with the flag false, unlike the true passed in fetchServerKeyInfo. A null
     * hard session is an error here because fetchServerKeyInfo would already have marked such a
     * state inactive. The soft result is returned without a null check.
     */
    private VelvaTorSession getKeyStoreForLevel() {
        if (this.secureLevel == 900000) {
            VelvaTorSession hki = this.masterKeyManager.openHardSession(this.context, this.hsid, this.huser, false);
            if (hki != null) {
                return hki;
            }
            throw new IllegalStateException("hki should not be null");
        }
        return this.masterKeyManager.openSoftSession(this.context, this.hsid, this.huser, false);
    }

    /**
     * Builds the status getMasterKey returns. On the soft level it simply fetches unattested info
     * and marks it installed. On the hard level each failed step falls back to an inactive state
     * instead of throwing, so callers read the failure through isActive.
     */
    private VelvaTorState fetchServerKeyInfo() throws VelvaTorWrappedException {
        try {
            if (900000 == this.secureLevel) {
                VelvaTorSession hki = this.masterKeyManager.openHardSession(this.context, this.hsid, this.huser, true);
                if (hki == null) {
                    // No hard session: plain server info is still returned so the version and
                    // level can be read, marked not installed.
                    return new VelvaTorState(getLocalKeyInfo(), false);
                }
                KeyHolder wrappedKeys;
                try {
                    wrappedKeys = hki.getAttestation();
                } catch (VelvaTorException e) {
                    Log.e("VelvaTorMasterKeyManager", "getServerKeyInfo: test import failed", e);
                    return new VelvaTorState(getLocalKeyInfo(), false);
                }
                // Sends the attestation key digest and certificate hashes so the server can answer
                // with chain info and key material for this device.
                ChainedConfig base = this.protocolClient.getAttestedVelvaTorInfo(wrappedKeys.getPublicKeyParams(), wrappedKeys.getCertificates());
                // An untrusted root ends the check early but keeps the attested config, so
                // isEnabled and getVersion still work on it.
                if (!base.caInfo.rootIncluded) {
                    Log.e("VelvaTorMasterKeyManager", "getServerKeyInfo: root not trusted");
                    return new VelvaTorState(base, false);
                }
                try {
                    // Test import: stores the server key material with version 0 and tag 0 to
                    // prove the session accepts it before reporting the state as installed.
                    hki.storeWrappedKey(wrappedKeys, new MasterKeyConfig(base.caInfo.keyMaterial, 0L, (short) 0));
                } catch (VelvaTorException e) {
                    Log.e("VelvaTorMasterKeyManager", "getServerKeyInfo: test import failed", e);
                    return new VelvaTorState(base, false);
                }
                return new VelvaTorState(base, true);
            }
            // Soft level skips attestation entirely and is always reported as installed.
            return new VelvaTorState(getLocalKeyInfo(), true);
        } catch (VelvaTorProtocolClient.ProtocolWrapException e) {
            throw new VelvaTorWrappedException(e);
        } catch (VelvaTorProtocolClient.ServerErrorException e) {
            throw new VelvaTorWrappedException(e);
        } catch (RequestSender.RequestSenderException e) {
            throw new VelvaTorWrappedException(e);
        } catch (VelvaTorException e) {
            throw new VelvaTorWrappedException(e);
        }
    }

    /**
     * Unattested server info, with the protocol client's checked exceptions wrapped for callers.
     */
    private BasicConfig getLocalKeyInfo() throws VelvaTorWrappedException {
        try {
            return this.protocolClient.getVelvaTorInfo();
        } catch (RequestSender.RequestSenderException e) {
            throw new VelvaTorWrappedException(e);
        } catch (VelvaTorProtocolClient.ProtocolWrapException e) {
            throw new VelvaTorWrappedException(e);
        } catch (VelvaTorProtocolClient.ServerErrorException e) {
            throw new VelvaTorWrappedException(e);
        }
    }

    /**
     * Pairs the server config with the local installability result; created only by
     * fetchServerKeyInfo.
     */
    private static class VelvaTorState implements StatusProvider {
        public final BaseConfig velvaTor;
        private final boolean installed;

        public VelvaTorState(BaseConfig velvaTor, boolean installed) {
            this.velvaTor = velvaTor;
            this.installed = installed;
        }

        @Override
        public long getVersion() {
            return this.velvaTor.config.masterKeyVersion;
        }

        @Override
        public boolean isEnabled() {
            return this.velvaTor.config.hasMasterKeyVersion();
        }

        @Override
        public boolean isActive() {
            return this.installed;
        }
    }

    /**
     * Compares the current thread's looper with the main one; a worker thread without a looper has
     * a null looper and passes.
     */
    private static void ensureWorkerThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Must be called on worker thread");
        }
    }
}
