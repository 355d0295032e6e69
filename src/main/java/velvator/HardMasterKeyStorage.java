/*
 * Keeps master keys in the Android keystore and imports them either as plain secret keys or as
 * wrapped keys that the keystore unwraps with an RSA transfer key. Two transfer key slots
 * alternate by rounded hour. currentSlot picks the slot, records its start hour in shared
 * preferences, and, under a lock, regenerates that slot's key when the hour has changed.
 * getAttestation returns the slot's certificate chain in a holder that remembers the slot, and
 * importWrappedKey needs that holder, so callers fetch the attestation first and wrap their
 * material for that slot's key. Master key names map to aliases by a fixed prefix, and listing
 * reverses that mapping.
 */
package velvator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.crypto.KeyHasher;
import app.crypto.KeyStoreHelper;
import app.velvator.exception.VelvaTorException;
import app.hsm.config.KeyDigest;
import app.secure.request.EncryptedKeyMaterial;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProtection;
import android.security.keystore.WrappedKeyEntry;

import lib.asn1.der.DerSequence;
import lib.asn1.der.DerValue;
import lib.asn1.der.exception.DerEncodingException;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.SecretKey;

/**
 * hard key storage
 */
@TargetApi(28)
public class HardMasterKeyStorage implements MasterKeyStore {
    private static final String TAG = "VelvaTor.MasterKeyStorage";

    /**
     * Preference key prefix for the hour each transfer key slot was last used in; the stored value
     * is the slotStart computed by currentSlot.
     */
    private static final String SLOT_KEY_PREFIX = "slot_start_";

    /**
     * Stays null below API 28, so getInstance callers must handle null.
     */
    private static HardMasterKeyStorage INSTANCE;

    /**
     * Guards transfer key regeneration together with the preference write, so two threads entering
     * a new hour do not both reset the slot's key.
     */
    private final Object lock = new Object();

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            INSTANCE = new HardMasterKeyStorage();
        } else {
            INSTANCE = null;
        }
    }

    private HardMasterKeyStorage() {
    }

    public static HardMasterKeyStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Returns 0 or 1 and makes sure that slot's transfer key belongs to the current rounded hour.
     * A missing preference reads as -1, which never equals an hour count, so the first use of a
     * slot forces a fresh key.
     */
    private int currentSlot(Context context) throws VelvaTorException {
        long now = System.currentTimeMillis();
        // rounds to the nearest hour; the two transfer key slots alternate by hour
        long slotStart = (now % 3600000L < 1800000L ? now / 3600000L : now / 3600000L + 1L);
        // Example: at 20 minutes past hour 10 (hours since the epoch) slotStart is 10 and the slot
        // is 0; at 40 minutes past, slotStart is 11 and the slot is 1, so the slot flips at each
        // half hour.
        int slot = (int) (slotStart % 2);
        SharedPreferences prefs = context.getSharedPreferences(
                "miuikeybag.pref.hardkeystore.transferkeyinfo", 0);
        String slotKey = slotStartKey(slot);
        synchronized (this.lock) {
            // Regenerating when the recorded hour differs gives a slot reused in a later hour a
            // new key. The hour is saved only after ensureTransferKey returns, so a failed
            // generation keeps the old hour and forces a reset on the next call.
            ensureTransferKey(context, slot, prefs.getLong(slotKey, -1L) != slotStart);
            prefs.edit().putLong(slotKey, slotStart).commit();
            return slot;
        }
    }

    /**
     * Looks up the alias with no password. Returns null both when the alias is absent and when any
     * lookup step fails, and logs failures with the name hashed.
     */
    public SecretKey getMasterKey(Context context, String keyName) {
        SecretKey key = null;
        String alias = masterKeyAlias(keyName);
        try {
            KeyStore keyStore = KeyStoreHelper.getKeyStore();
            key = (SecretKey)keyStore.getKey(alias, null);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getMasterKey: failed to get key " + KeyHasher.hash(keyName), e);
        } catch (UnrecoverableKeyException e) {
            Log.e(TAG, "getMasterKey: failed to get key " + KeyHasher.hash(keyName), e);
        } catch (KeyStoreException e) {
            Log.e(TAG, "getMasterKey: failed to get key " + KeyHasher.hash(keyName), e);
        } catch (VelvaTorException e) {
            Log.e(TAG, "getMasterKey: failed to get key " + KeyHasher.hash(keyName), e);
        }
        return key;
    }

    @Override
    public KeyHolder getAttestation(Context context) throws VelvaTorException {
        // May regenerate the slot's transfer key as a side effect, so the chain read next belongs
        // to the key now in that slot.
        int slot = currentSlot(context);
        Certificate[] certTooLongNameChain;
        try {
            KeyStore keyStore = KeyStoreHelper.getKeyStore();
            certTooLongNameChain = keyStore.getCertificateChain(transferKeyAlias(slot));
        } catch (KeyStoreException e) {
            throw new VelvaTorException(e);
        }
        // A null chain means the alias holds no certificate entry; a retry goes through
        // currentSlot again.
        if (certTooLongNameChain == null) {
            throw new VelvaTorException("Attestation info is null. retry. ");
        }
        return new Attestation(slot, certTooLongNameChain);
    }

    @Override
    public void importWrappedKey(Context context, String keyName, KeyHolder keyHolder, EncryptedKeyMaterial eKey)
            throws VelvaTorException {
        // The holder must be the Attestation from getAttestation; any other KeyHolder fails this
        // cast. Its slot picks the transfer key, so unwrapping uses the key whose chain the caller
        // saw, even if the current hour now maps to the other slot.
        Attestation attestKeyHolder = (Attestation)keyHolder;
        String transferAlias = transferKeyAlias(attestKeyHolder.slot);
        KeyStore keyStore = KeyStoreHelper.getKeyStore();
        // Unwrap parameters; the SHA-1 digest matches the OAEP digest the transfer key was
        // generated with.
        KeyGenParameterSpec.Builder unwrapParamsBuilder = new KeyGenParameterSpec.Builder(transferAlias, 32);
        unwrapParamsBuilder.setDigests("SHA-1");
        AlgorithmParameterSpec unwrapParams = unwrapParamsBuilder.build();
        // The keystore decrypts the encoded blob with the private key under transferAlias using
        // RSA OAEP, then stores the recovered key under the master alias.
        KeyStore.Entry wrappedKeyEntry = new WrappedKeyEntry(
                encodeWrappedKey(eKey), transferAlias, "RSA/ECB/OAEPPadding", unwrapParams);
        String alias = masterKeyAlias(keyName);
        try {
            keyStore.setEntry(alias, wrappedKeyEntry, null);
        } catch (KeyStoreException e) {
            throw new VelvaTorException(e);
        } catch (RuntimeException e) {
            // Devices without secure key import raise this type. It is matched by class name and
            // turned into a checked VelvaTorException; any other runtime exception is rethrown
            // unchanged.
            if (TextUtils.equals("android.security.keystore.SecureKeyImportUnavailableException",
                    e.getClass().getName())) {
                throw new VelvaTorException("Set wrapped key entry not supported");
            }
            throw e;
        }
    }

    /**
     * Returns an empty list, not null, when the keystore or its aliases cannot be read. Only
     * master-prefixed aliases are kept, so transfer key aliases never appear.
     */
    @Override
    public List<String> listMasterKeys(Context context) {
        Enumeration<String> aliases = null;
        try {
            KeyStore keyStore = KeyStoreHelper.getKeyStore();
            aliases = keyStore.aliases();
        } catch (VelvaTorException e) {
            Log.e(TAG, "listMasterKey: failed to get master key alias list", e);
        } catch (KeyStoreException e) {
            Log.e(TAG, "listMasterKey: failed to get master key alias list", e);
        }
        List<String> keys = new ArrayList<>();
        if (aliases != null) {
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (isMasterKeyAlias(alias)) {
                    keys.add(aliasToName(alias));
                }
            }
        }
        return keys;
    }

    /**
     * Expects an alias already accepted by isMasterKeyAlias. 28 is the length of the prefix used
     * by masterKeyAlias, so the two must change together.
     */
    private static String aliasToName(String alias) {
        // strips the master key alias prefix
        return alias.substring(28);
    }

    private static boolean isMasterKeyAlias(String alias) {
        return alias.startsWith("miuikeybag.key.hardstore.mk.");
    }

    /**
     * Example: slot 1 maps to the preference key slot_start_1.
     */
    private static String slotStartKey(int slot) {
        return SLOT_KEY_PREFIX + slot;
    }

    /**
     * Stores an already decrypted secret key under the master alias, limited to CBC mode with
     * PKCS7 padding, so later use must match that cipher setup.
     */
    public void importMasterKey(Context context, String keyName, SecretKey preDecrypted)
            throws VelvaTorException {
        KeyStore keyStore = KeyStoreHelper.getKeyStore();
        KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry(preDecrypted);
        KeyProtection.Builder protBuilder = new KeyProtection.Builder(3);
        protBuilder.setBlockModes("CBC");
        protBuilder.setEncryptionPaddings("PKCS7Padding");
        KeyStore.ProtectionParameter prot = protBuilder.build();
        String alias = masterKeyAlias(keyName);
        try {
            keyStore.setEntry(alias, entry, prot);
        } catch (KeyStoreException e) {
            throw new VelvaTorException(e);
        }
    }

    /**
     * Deletion errors are only logged, so callers get no signal that the key may still exist.
     */
    @Override
    public void clearMasterKey(Context context, String keyName) {
        KeyStore keyStore = null;
        String alias = masterKeyAlias(keyName);
        try {
            keyStore = KeyStoreHelper.getKeyStore();
            keyStore.deleteEntry(alias);
        } catch (VelvaTorException e) {
            Log.e(TAG, "clearMasterKey: failed to clear master key " + KeyHasher.hash(keyName), e);
        } catch (KeyStoreException e) {
            Log.e(TAG, "clearMasterKey: failed to clear master key " + KeyHasher.hash(keyName), e);
        }
    }

    /**
     * Keeps the slot's existing key unless forceReset is set or the alias is absent. Otherwise it
     * deletes the entry and generates a new RSA key pair under the same alias.
     */
    private void ensureTransferKey(Context context, int slot, boolean forceReset)
            throws VelvaTorException {
        String alias = transferKeyAlias(slot);
        try {
            KeyStore keyStore = KeyStoreHelper.getKeyStore();
            if (keyStore.containsAlias(alias) && !forceReset) {
                return;
            }
            keyStore.deleteEntry(alias);
        } catch (KeyStoreException e) {
            // A failed lookup or delete is logged, and generation still runs.
            Log.e(TAG, "delete transferKey failed, ignore");
        }
        KeyPairGenerator generator;
        try {
            generator = KeyPairGenerator.getInstance("RSA", KeyStoreHelper.getProviderName());
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA algorithm or provider surfaces as an unchecked RuntimeException, not
            // as VelvaTorException.
            throw new RuntimeException("Android keystore RSA not supported");
        } catch (NoSuchProviderException e) {
            throw new RuntimeException("Android keystore RSA not supported");
        }
        // Fixed validity end for the transfer key: year, month and day are overwritten, so the
        // time of day comes from the current clock.
        Calendar now = Calendar.getInstance();
        now.set(now.YEAR, 2049);
        now.set(now.MONTH, now.DECEMBER);
        now.set(now.DAY_OF_MONTH, 31);
        // 2048-bit RSA with ECB, OAEP and SHA-1, matching the transformation and digest that
        // importWrappedKey passes for unwrapping.
        KeyGenParameterSpec.Builder specBuilder = new KeyGenParameterSpec.Builder(alias, 40);
        specBuilder.setKeySize(2048);
        specBuilder.setDigests("SHA-1");
        specBuilder.setBlockModes(new String[]{"ECB"});
        specBuilder.setEncryptionPaddings("OAEPPadding");
        // Requesting attestation makes the keystore produce the certificate chain that
        // getAttestation later reads for this alias.
        specBuilder.setAttestationChallenge(new byte[0]);
        specBuilder.setKeyValidityEnd(now.getTime());
        AlgorithmParameterSpec spec = specBuilder.build();
        try {
            generator.initialize(spec);
        } catch (InvalidAlgorithmParameterException e) {
            throw new VelvaTorException(e);
        }
        try {
            // The provider keeps the pair under the alias; the returned object is not needed here.
            generator.generateKeyPair();
        } catch (RuntimeException e) {
            // Reports unsupported attestation generation as a checked exception; other runtime
            // failures propagate.
            if (TextUtils.equals("android.security.keystore.SecureKeyImportUnavailableException",
                    e.getClass().getName())) {
                throw new VelvaTorException("Generate attestation chain not supported");
            }
            throw e;
        }
    }

    /**
     * Builds the DER sequence passed to WrappedKeyEntry. The encrypted master key carries its tag
     * at the end, so it is split: a 48-byte input gives 32 bytes of ciphertext and a 16-byte tag.
     * Inputs shorter than 16 bytes cannot hold a tag and are rejected.
     */
    private static byte[] encodeWrappedKey(EncryptedKeyMaterial eKey)
            throws VelvaTorException {
        byte[] tag;
        byte[] masterKeyCipher;
        int len = eKey.eMasterKey.length;
        if (len < 16) {
            throw new VelvaTorException(new AEADBadTagException("Input too short - need tag"));
        }
        // the last 16 bytes of the encrypted master key are the tag
        tag = Arrays.copyOfRange(eKey.eMasterKey, len - 16, len);
        masterKeyCipher = Arrays.copyOfRange(eKey.eMasterKey, 0, len - 16);
        // Element order is version, ephemeral key, IV, AAD, ciphertext, tag. The sequence is read
        // by position, so the order must not change.
        DerSequence derEncSecureWrappedKey = new DerSequence();
        derEncSecureWrappedKey.elements.add(new DerValue(1, 0));
        derEncSecureWrappedKey.elements.add(new DerValue(2, eKey.tEphemeralKey));
        derEncSecureWrappedKey.elements.add(new DerValue(2, eKey.iv));
        derEncSecureWrappedKey.elements.add(new DerValue(4, eKey.aad));
        derEncSecureWrappedKey.elements.add(new DerValue(2, masterKeyCipher));
        derEncSecureWrappedKey.elements.add(new DerValue(2, tag));
        try {
            return derEncSecureWrappedKey.encode();
        } catch (DerEncodingException e) {
            throw new VelvaTorException(e);
        }
    }

    /**
     * This prefix is shared with isMasterKeyAlias, and its length is hard-coded in aliasToName.
     */
    private static String masterKeyAlias(String keyName) {
        return "miuikeybag.key.hardstore.mk." + keyName;
    }

    /**
     * Slots 0 and 1 give two transfer aliases; their prefix differs from the master prefix, so
     * listMasterKeys skips them.
     */
    private static String transferKeyAlias(int slot) {
        return "miuikeybag.key.hardstore.tk." + slot;
    }

    /**
     * Carries the slot from getAttestation to importWrappedKey, with the leaf key digest and the
     * rest of the chain. The constructor reads chain[0], so the chain must be non-empty; a
     * one-element chain leaves getCertificates empty.
     */
    private static class Attestation implements KeyHolder {
        public final int slot;
        private final KeyDigest leaf;
        private final Certificate[] chain;

        public Attestation(int slot, Certificate[] chain) {
            this.slot = slot;
            this.leaf = KeyDigest.forCertificate(chain[0]);
            // Drops the leaf, which is kept only as its digest.
            this.chain = Arrays.copyOfRange(chain, 1, chain.length);
        }

        @Override
        public KeyDigest getPublicKeyParams() {
            return leaf;
        }

        @Override
        public Certificate[] getCertificates() {
            return chain;
        }
    }
}
