/*
 * Combines a soft and a hard master key store, prefers the hard one, and keeps the two consistent.
 * Each master key is named "m." plus its encoded KeyHeader, and for each (flags, high) identifier
 * the header with the largest low wins. collectKeyInfos computes that choice and acts on it: it
 * deletes losing entries and undecodable names, then moves surviving soft keys into hard storage.
 * loadKey and a session's storeWrappedKey run this while holding the manager's lock. A session
 * binds one store and identifier, fetches an attestation and imports a wrapped key.
 */
package velvator;

import android.content.Context;
import android.util.Log;

import app.crypto.KeyHasher;
import app.velvator.exception.VelvaTorException;
import app.secure.request.MasterKeyConfig;

import velvator.format.AesCbcCipher;
import velvator.format.KeyHeader;
import velvator.format.KeyIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

public class MasterKeyManager {

    private static final MasterKeyManager INSTANCE = new MasterKeyManager();

    private final SoftMasterKeyStorage softStorage;
    /**
     * Null below API 28; each use checks for null first.
     */
    private final HardMasterKeyStorage hardStorage;

    public MasterKeyManager() {
        softStorage = SoftMasterKeyStorage.getInstance();
        hardStorage = HardMasterKeyStorage.getInstance();
    }

    public static MasterKeyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when hard storage is unavailable, so callers must check before using the
     * session.
     */
    public VelvaTorSession openHardSession(Context context, short flags, long high, boolean testMode) {
        return hardStorage == null ? null : new Session(context, flags, high, testMode, hardStorage);
    }

    public VelvaTorSession openSoftSession(Context context, short flags, long high, boolean testMode) {
        return new Session(context, flags, high, testMode, softStorage);
    }

    /**
     * Reconciles both stores first, so a load can delete superseded keys and migrate soft keys to
     * hard storage. Returns null when no header matches the identifier or when neither store holds
     * the key.
     */
    public synchronized AesCbcCipher loadKey(Context context, short flags, long high) {
        Map<KeyIdentifier, KeyHeader> keyInfos = collectKeyInfos(context, null);
        KeyHeader keyInfo = keyInfos.get(new KeyIdentifier(flags, high));
        if (keyInfo == null) {
            return null;
        }
        String keyName = keyNameFor(keyInfo);
        // Hard storage is tried first because reconciliation moves soft keys there; a soft copy
        // remains only if that move failed or hard storage is absent.
        SecretKey secretKey = hardStorage == null ? null : hardStorage.getMasterKey(context, keyName);
        if (secretKey == null) {
            secretKey = softStorage.getKey(context, keyName);
        }
        if (secretKey == null) {
            return null;
        }
        return new AesCbcCipher(keyInfo, secretKey);
    }

    /**
     * Lacks the "m." prefix, so listKeyInfos ignores it and reconciliation never deletes or
     * migrates a test key.
     */
    private static String testKeyName() {
        return "t.testkey";
    }

    /**
     * Inverse of parseKeyInfo, which drops these two characters and decodes the rest.
     */
    private static String keyNameFor(KeyHeader keyInfo) {
        return "m." + keyInfo.encode();
    }

    /**
     * Soft headers are merged before hard ones, and a later header replaces the kept one only when
     * its low is strictly larger. Example: soft holds low 2 and hard holds low 5 for one
     * identifier; the map keeps the hard header, and the soft name no longer matches, so the soft
     * entry is cleared. On equal low the soft header stays.
     */
    private Map<KeyIdentifier, KeyHeader> collectKeyInfos(Context context,
            KeyHeader header) {
        List<KeyHeader> softKeyInfos = listKeyInfos(context, softStorage);
        List<KeyHeader> hardKeyInfos = hardStorage == null
                ? new ArrayList<KeyHeader>() : listKeyInfos(context, hardStorage);
        Map<KeyIdentifier, KeyHeader> keyInfos = new HashMap<>();
        for (KeyHeader keyInfo : softKeyInfos) {
            KeyIdentifier ident = new KeyIdentifier(keyInfo.flags, keyInfo.high);
            KeyHeader kept = keyInfos.get(ident);
            if (kept != null && kept.low >= keyInfo.low) {
            } else {
                keyInfos.put(ident, keyInfo);
            }
        }
        for (KeyHeader keyInfo : hardKeyInfos) {
            KeyIdentifier ident = new KeyIdentifier(keyInfo.flags, keyInfo.high);
            KeyHeader kept = keyInfos.get(ident);
            if (kept != null && kept.low >= keyInfo.low) {
            } else {
                keyInfos.put(ident, keyInfo);
            }
        }
        if (header != null) {
            KeyIdentifier ident = new KeyIdentifier(header.flags, header.high);
            KeyHeader kept = keyInfos.get(ident);
            if (kept != null && kept.low == header.low) {
                keyInfos.remove(ident);
            }
        }
        // Entries that are not the kept version for their identifier are cleared, including
        // older versions under a kept identifier.
        for (Iterator<KeyHeader> it = softKeyInfos.iterator(); it.hasNext();) {
            KeyHeader keyInfo = it.next();
            KeyIdentifier ident = new KeyIdentifier(keyInfo.flags, keyInfo.high);
            KeyHeader kept = keyInfos.get(ident);
            if (kept == null || !keyNameFor(kept).equals(keyNameFor(keyInfo))) {
                softStorage.clearMasterKey(context, keyNameFor(keyInfo));
                it.remove();
            }
        }
        for (Iterator<KeyHeader> it = hardKeyInfos.iterator(); it.hasNext();) {
            KeyHeader keyInfo = it.next();
            KeyIdentifier ident = new KeyIdentifier(keyInfo.flags, keyInfo.high);
            KeyHeader kept = keyInfos.get(ident);
            if (kept == null || !keyNameFor(kept).equals(keyNameFor(keyInfo))) {
                hardStorage.clearMasterKey(context, keyNameFor(keyInfo));
                it.remove();
            }
        }
        // Only soft entries that survived are migrated; upgradeKey does nothing when hard storage
        // is absent.
        for (KeyHeader keyInfo : softKeyInfos) {
            upgradeKey(context, keyNameFor(keyInfo));
        }
        // Read-only view, so callers cannot alter the computed choice.
        return Collections.unmodifiableMap(keyInfos);
    }

    /**
     * Returns headers for names with the "m." prefix and skips other names. Names whose header
     * fails to decode are deleted from that store.
     */
    private List<KeyHeader> listKeyInfos(Context context, MasterKeyStore storage) {
        List<KeyHeader> keyInfos = new ArrayList<>();
        List<String> keys = storage.listMasterKeys(context);
        for (String key : keys) {
            if (!isMasterKeyName(key)) {
            } else {
                try {
                    keyInfos.add(parseKeyInfo(key));
                } catch (KeyHeader.HexFormatException e) {
                    Log.i("VelvaTor.MstKeyStorageMgr",
                            "listMasterKeyInfo: badMasterKeyName, clear." + KeyHasher.hash(key));
                    storage.clearMasterKey(context, key);
                }
            }
        }
        return keyInfos;
    }

    /**
     * The soft copy is removed only after the hard import succeeds, so a failed import leaves the
     * key in soft storage for the next reconciliation.
     */
    private void upgradeKey(Context context, String key) {
        try {
            SecretKey secretKey = softStorage.getKey(context, key);
            if (secretKey != null && hardStorage != null) {
                hardStorage.importMasterKey(context, key, secretKey);
                softStorage.clearMasterKey(context, key);
            }
        } catch (VelvaTorException e) {
            Log.e("VelvaTor.MstKeyStorageMgr",
                    "upgradeAndGetLocked: failed to move from soft storage to hard storage for "
                            + KeyHasher.hash(key));
        }
    }

    /**
     * Callers pass only names accepted by isMasterKeyName; substring(2) drops the "m." prefix.
     */
    private static KeyHeader parseKeyInfo(String keyName) throws KeyHeader.HexFormatException {
        return KeyHeader.decode(keyName.substring(2));
    }

    private static boolean isMasterKeyName(String keyName) {
        return keyName.startsWith("m.");
    }

    /**
     * Fixed to one store and one identifier, and every call goes to that store. With the hard
     * store, storeWrappedKey needs the holder returned by this session's getAttestation.
     */
    private class Session implements VelvaTorSession {

        private final MasterKeyStore store;
        private final Context context;
        private final short flags;
        private final long high;
        private final boolean testMode;

        public Session(Context context, short flags, long high, boolean testMode,
                MasterKeyStore store) {
            this.context = context;
            this.flags = flags;
            this.high = high;
            this.testMode = testMode;
            this.store = store;
        }

        @Override
        public KeyHolder getAttestation() throws VelvaTorException {
            return store.getAttestation(context);
        }

        /**
         * Holds the manager lock, so import and reconciliation do not interleave with loadKey. The
         * header pairs the session identifier with the configured version and level. Reconciling
         * afterwards clears older versions of that identifier and moves soft keys to hard storage.
         * In test mode the fixed test name is used, and reconciliation leaves it alone.
         */
        @Override
        public void storeWrappedKey(KeyHolder keyHolder, MasterKeyConfig cfg) throws VelvaTorException {
            synchronized (MasterKeyManager.this) {
                KeyHeader keyInfo = new KeyHeader(flags, high, cfg.masterKeyVersion, cfg.secureLevel);
                store.importWrappedKey(context,
                        testMode ? testKeyName() : keyNameFor(keyInfo),
                        keyHolder,
                        cfg.keyMaterial);
                collectKeyInfos(context, null);
            }
        }

    }
}
