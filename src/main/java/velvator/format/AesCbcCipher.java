/*
 * Builds AES-CBC ciphers with PKCS#7 padding around one secret key, and pairs that key with a
 * KeyHeader that neither factory method reads. For encryption the provider chooses the IV, which
 * is returned together with the cipher. Decryption needs that same IV passed back in.
 */
package velvator.format;

import app.velvator.exception.VelvaTorException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AesCbcCipher {
    public final KeyHeader header;
    private final SecretKey key;

    public AesCbcCipher(KeyHeader header, SecretKey key) {
        this.header = header;
        this.key = key;
    }

    public CipherWithIv createEncryptor() throws VelvaTorException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("AES/CBC/PKCS7Padding not supported");
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("AES/CBC/PKCS7Padding not supported");
        }
        try {
            // No IV is given, so the provider generates a random one and getIV reads it back. That
            // IV must be stored with the ciphertext, or the data cannot be decrypted.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            throw new VelvaTorException(e);
        }
        byte[] iv = cipher.getIV();
        return new CipherWithIv(cipher, iv);
    }

    public Cipher createDecryptor(byte[] iv) throws VelvaTorException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("AES/CBC/PKCS7Padding not supported");
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("AES/CBC/PKCS7Padding not supported");
        }
        try {
            // The iv should be the 16 bytes returned by createEncryptor. A wrong length makes init
            // throw InvalidAlgorithmParameterException, which is wrapped as VelvaTorException.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        } catch (InvalidKeyException e) {
            throw new VelvaTorException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new VelvaTorException(e);
        }
        return cipher;
    }

    /**
     * Carries a freshly initialized encryptor together with the IV it chose, since decrypting
     * later needs both.
     */
    public static class CipherWithIv {
        public final Cipher cipher;
        public final byte[] iv;

        public CipherWithIv(Cipher cipher, byte[] iv) {
            this.cipher = cipher;
            this.iv = iv;
        }
    }
}
