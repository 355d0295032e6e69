/*
 * Keeps AES master keys in app-private SharedPreferences, each one RSA-encrypted under a single
 * 2048-bit key pair held in the Android key store. A caller first gets a throwaway software RSA
 * key pair from getAttestation. It then passes that holder to importWrappedKey together with the
 * encrypted material. importWrappedKey unwraps the material with that private key, re-encrypts the
 * master key under the key store's public key, and stores it with its SHA-256 under the handle.
 * getKey reverses this and returns null rather than throwing when stored data, key store lookups
 * or decryption fail.
 */
package velvator;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import app.hsm.config.KeyDigest;

import app.crypto.DelimitedStrings;
import app.crypto.DigestUtils;
import app.crypto.KeyHasher;
import app.crypto.KeyStoreHelper;
import app.velvator.exception.VelvaTorException;
import app.secure.request.EncryptedKeyMaterial;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, so the synchronized block in getOrCreatePublicKey locks on the same
 * object for every caller in the process.
 */
public class SoftMasterKeyStorage implements MasterKeyStore {
    private static final SoftMasterKeyStorage INSTANCE =
            new SoftMasterKeyStorage();
    private SoftMasterKeyStorage() {
    }

    public static SoftMasterKeyStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Maps each handle to a JSON string with "key" and "hash" fields; the file is private to the
     * app.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("miuikeybag.pref.softkeystore.key", Context.MODE_PRIVATE);
    }

    /**
     * Returns the public half of the key store pair, creating it on first use. The first lookup
     * runs without a lock so the usual case never waits. Creation repeats the lookup inside the
     * lock, so two concurrent first callers do not both generate a pair under the same alias.
     */
    private PublicKey getOrCreatePublicKey(Context context) throws VelvaTorException {
        KeyStore keyStore = KeyStoreHelper.getKeyStore();
        try {
            KeyStore.Entry entry = keyStore.getEntry("miuikeybag.key.softstore.protectedkey", null);
            if (entry != null) {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                return privateKeyEntry.getCertificate().getPublicKey();
            }
        } catch (NoSuchAlgorithmException e) {
            throw new VelvaTorException(e);
        } catch (UnrecoverableEntryException e) {
            throw new VelvaTorException(e);
        } catch (KeyStoreException e) {
            throw new VelvaTorException(e);
        }

        // 创建密钥
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Certificate validity runs from now to 100 years ahead, e.g. a pair made in year N
        // expires in year N+100.
        end.add(Calendar.YEAR, 100);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias("miuikeybag.key.softstore.protectedkey")
                .setSubject(new X500Principal("CN=miuikeybag.key.softstore.protectedkey"))
                .setSerialNumber(BigInteger.TEN)
                .setKeySize(2048)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        KeyPairGenerator keyPairGenerator;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA", KeyStoreHelper.getProviderName());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Android key store RSA generator not supported");
        } catch (NoSuchProviderException e) {
            throw new RuntimeException("Android key store RSA generator not supported");
        }
        try {
            keyPairGenerator.initialize(spec);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException("should not reach here");
        }
        try {
            synchronized (this) {
                KeyStore.Entry entry = keyStore.getEntry("miuikeybag.key.softstore.protectedkey", null);
                if (entry != null) {
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                    return privateKeyEntry.getCertificate().getPublicKey();
                } else {
                    // Generating with a spec that names an alias stores the pair in the Android
                    // key store under it, so later lookups here and in getKey find it.
                    return keyPairGenerator.generateKeyPair().getPublic();
                }
            }
        } catch (KeyStoreException e) {
            throw new VelvaTorException(e);
        } catch (UnrecoverableEntryException e) {
            throw new VelvaTorException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new VelvaTorException(e);
        }
    }

    /**
     * Returns the stored master key as an AES key, or null when the handle is unknown, the entry
     * cannot be parsed or decoded, the key store pair is missing or unusable, decryption fails, or
     * the decrypted bytes do not match the stored hash. Log messages carry only KeyHasher.hash of
     * the handle, never the handle itself.
     */
    public SecretKey getKey(Context context, String handle) {
        String keyInfoStr = getPrefs(context).getString(handle, null);
        if (keyInfoStr == null) {
            Log.i("VelvaTor.MasterKeyStorage", "getKey: no key " + KeyHasher.hash(handle));
            return null;
        }
        String keyStr;
        String hashStr;
        try {
            JSONObject info = new JSONObject(keyInfoStr);
            keyStr = info.getString("key");
            hashStr = info.getString("hash");
        } catch (JSONException e) {
            Log.e("VelvaTor.MasterKeyStorage", "getKey: bad key info " + KeyHasher.hash(handle), e);
            return null;
        }
        byte[] unwrappedKey;
        byte[] hash;
        try {
            // Both fields were produced by DelimitedStrings.encode in importWrappedKey.
            unwrappedKey = DelimitedStrings.decode(keyStr);
            hash = DelimitedStrings.decode(hashStr);
        } catch (DelimitedStrings.DecodeException e) {
            Log.e("VelvaTor.MasterKeyStorage", "getKey: bad key info " + KeyHasher.hash(handle), e);
            return null;
        }
        KeyStore keyStore;
        try {
            keyStore = KeyStoreHelper.getKeyStore();
        } catch (VelvaTorException e) {
            Log.e("VelvaTor.MasterKeyStorage", "getKey: Android key store error", e);
            return null;
        }
        PrivateKey protectKey;
        try {
            KeyStore.Entry entry = keyStore.getEntry("miuikeybag.key.softstore.protectedkey", null);
            // Every handle's key is wrapped under this one alias, so a missing pair makes all
            // stored keys unreadable, not just this one.
            if (entry == null) {
                Log.e("VelvaTor.MasterKeyStorage", "getKey: no protect key for " + KeyHasher.hash(handle));
                return null;
            }
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
            protectKey = privateKeyEntry.getPrivateKey();
        } catch (NoSuchAlgorithmException e) {
            Log.e("VelvaTor.MasterKeyStorage", "getKey: bad protect key for " + KeyHasher.hash(handle), e);
            return null;
        } catch (UnrecoverableEntryException e) {
            Log.e("VelvaTor.MasterKeyStorage", "getKey: bad protect key for " + KeyHasher.hash(handle), e);
            return null;
        } catch (KeyStoreException e) {
            Log.e("VelvaTor.MasterKeyStorage", "getKey: bad protect key for " + KeyHasher.hash(handle), e);
            return null;
        }
        Cipher cipher;
        try {
            // Must be the same transformation rsaEncrypt uses, or stored keys will not decrypt.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("RSA/ECB/PKCS1Padding not supported");
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("RSA/ECB/PKCS1Padding not supported");
        }
        byte[] masterKey;
        try {
            cipher.init(Cipher.DECRYPT_MODE, protectKey);
            masterKey = cipher.doFinal(unwrappedKey);
        } catch (InvalidKeyException e) {
            Log.e("VelvaTor.MasterKeyStorage", "getKey: failed to unprotect key " + KeyHasher.hash(handle), e);
            return null;
        } catch (BadPaddingException e) {
            Log.e("VelvaTor.MasterKeyStorage", "getKey: failed to unprotect key " + KeyHasher.hash(handle), e);
            return null;
        } catch (IllegalBlockSizeException e) {
            Log.e("VelvaTor.MasterKeyStorage", "getKey: failed to unprotect key " + KeyHasher.hash(handle), e);
            return null;
        }
        // Compares SHA-256 of the decrypted bytes with the hash saved at import, so an entry that
        // decrypts to other bytes is rejected instead of returned as a key.
        if (!Arrays.equals(hash, DigestUtils.sha256(masterKey))) {
            Log.e("VelvaTor.MasterKeyStorage", "getKey: bad master key " + KeyHasher.hash(handle) + ", bad hash");
            return null;
        }
        return new SecretKeySpec(masterKey, "AES");
    }

    @Override
    public KeyHolder getAttestation(Context context) {
        // Each call makes a new software RSA pair that is not kept anywhere; its private key is
        // used only when the returned holder is passed back to importWrappedKey.
        KeyPair keyPair = generateRsaKeyPair();
        return new KeyPairHolder(keyPair);
    }

    @Override
    public void importWrappedKey(Context context, String handle, KeyHolder attestationKey, EncryptedKeyMaterial keyMaterial) throws VelvaTorException {
        // The cast requires a holder from getAttestation; any other KeyHolder throws
        // ClassCastException.
        KeyPairHolder keyPairHolder = (KeyPairHolder) attestationKey;

        byte[] masterKey = decryptBlob(keyPairHolder, keyMaterial);
        byte[] hash = DigestUtils.sha256(masterKey);
        // On the first import this also creates the key store pair if it does not exist yet.
        byte[] wrappedKey = rsaEncrypt(getOrCreatePublicKey(context), masterKey);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("key", DelimitedStrings.encode(wrappedKey));
            json.put("hash", DelimitedStrings.encode(hash));
        } catch (JSONException e) {
            throw new IllegalStateException("won't reach here");
        }
        // commit writes synchronously and reports failure, which becomes a VelvaTorException; an
        // existing entry for the same handle is overwritten.
        if (!getPrefs(context).edit().putString(handle, json.toString()).commit()) {
            Log.i("VelvaTor.MasterKeyStorage", "put masterKey to sp return fales");
            throw new VelvaTorException("importMasterKey failed.");
        }
    }

    @Override
    public void clearMasterKey(Context context, String handle) {
        // Only the preference entry is removed; the key store pair stays because other handles
        // share it, and the commit result is ignored.
        getPrefs(context).edit().remove(handle).commit();
    }

    // Unwraps the ephemeral AES key with RSA-OAEP, then decrypts the master key with AES-GCM.
    private static byte[] decryptBlob(KeyPairHolder keyHolder, EncryptedKeyMaterial keyMaterial) throws VelvaTorException {
        Cipher rsaCipher;
        Cipher gcmCipher;
        try {
            rsaCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            gcmCipher = Cipher.getInstance("AES/GCM/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("RSA/ECB/OAEPPadding or AES/GCM/NoPadding not supported");
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("RSA/ECB/OAEPPadding or AES/GCM/NoPadding not supported");
        }
        try {
            rsaCipher.init(Cipher.DECRYPT_MODE, keyHolder.privateKey);
            byte[] aesKey = rsaCipher.doFinal(keyMaterial.tEphemeralKey);

            // Tag length is 128 bits, and the iv must be the one used when the master key was
            // encrypted.
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, keyMaterial.iv);
            gcmCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), gcmParameterSpec);
            // The aad must be supplied before doFinal and must match the encrypting side. A
            // mismatch there or in the iv, key or ciphertext makes doFinal throw
            // AEADBadTagException, a BadPaddingException, which is reported as VelvaTorException.
            gcmCipher.updateAAD(keyMaterial.aad);

            return gcmCipher.doFinal(keyMaterial.eMasterKey);
        } catch (InvalidKeyException e) {
            throw new VelvaTorException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new VelvaTorException(e);
        } catch (BadPaddingException e) {
            throw new VelvaTorException(e);
        } catch (IllegalBlockSizeException e) {
            throw new VelvaTorException(e);
        }
    }

    @Override
    public List<String> listMasterKeys(Context context) {
        // Copies the preference names into a new list, giving the handles stored by
        // importWrappedKey; changing the list does not touch the preferences.
        return new ArrayList<>(getPrefs(context).getAll().keySet());
    }

    /**
     * Uses the default provider, so this pair lives only in memory and not in the Android key
     * store.
     */
    private static KeyPair generateRsaKeyPair() {
        KeyPairGenerator keyPairGenerator;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("RSA not supported");
        }
        keyPairGenerator.initialize(2048);
        return keyPairGenerator.generateKeyPair();
    }

    private static byte[] rsaEncrypt(PublicKey publicKey, byte[] key) throws VelvaTorException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("RSA/ECB/PKCS1Padding not supported");
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("RSA/ECB/PKCS1Padding not supported");
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 with a 2048-bit key gives a 256-byte result and accepts at most 245
            // bytes (256 minus 11 padding bytes); longer input throws IllegalBlockSizeException,
            // reported as VelvaTorException.
            return cipher.doFinal(key);
        } catch (InvalidKeyException e) {
            throw new VelvaTorException(e);
        } catch (IllegalBlockSizeException e) {
            throw new VelvaTorException(e);
        } catch (BadPaddingException e) {
            throw new VelvaTorException(e);
        }
    }

    /**
     * Carries the software private key from getAttestation to importWrappedKey; privateKey is
     * public so decryptBlob can read it directly.
     */
    private static class KeyPairHolder implements KeyHolder {
        public final RSAPrivateKey privateKey;
        private final KeyDigest publicKeyParams;

        public KeyPairHolder(KeyPair keyPair) {
            this.privateKey = (RSAPrivateKey) keyPair.getPrivate();
            // Public-key parameters are computed once here; the public key object itself is not
            // retained.
            this.publicKeyParams = KeyDigest.forRsaKey((RSAPublicKey) keyPair.getPublic());
        }

        @Override
        public KeyDigest getPublicKeyParams() {
            return this.publicKeyParams;
        }

        @Override
        public Certificate[] getCertificates() {
            // A software pair has no certificate chain, so callers get an empty array, never null.
            return new Certificate[0];
        }
    }
}
