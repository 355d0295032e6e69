/*
 * Builds a signed request payload from user and HSM settings and seals it for an HSM public key.
 * encrypt calls buildPayload, which derives PBKDF2 passcode keys, hashes the joined fields into
 * clientSign and serializes a JSON object. The JSON bytes are then encrypted with a fresh
 * AES-256-GCM key bound to the stored aad, and that key is wrapped with RSA-OAEP. The result is
 * one delimited string of zone, wrapped key, IV, ciphertext and aad.
 */
package app.secure.request;

import app.crypto.DelimitedStrings;
import app.crypto.DigestUtils;
import app.hsm.config.KeyDigest;
import app.velvator.exception.VelvaTorException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureRequest {
    private final short hsId;
    private final long userId;
    private final int clientSecureLevel;
    private final String passcode;
    private final KeyDigest keyDigest;
    private final int zone;
    private final String nonce;
    private final byte[] aad;
    private final short tag;
    /**
     * Optional replacement passcode. When it is non-null, buildPayload adds its derived key to
     * both the hash input and the JSON.
     */
    private String newPasscode;

    public SecureRequest(final short hsId, final long userId, final int clientSecureLevel, final short tag, final String passcode,
                         final KeyDigest keyDigest, final int zone, final String nonce, final byte[] aad) {
        this.hsId = hsId;
        this.userId = userId;
        this.clientSecureLevel = clientSecureLevel;
        this.tag = tag;
        this.passcode = passcode;
        this.keyDigest = keyDigest;
        this.zone = zone;
        this.nonce = nonce;
        this.aad = aad;
    }

    public String encrypt(PublicKey hsmPempublicKey) throws VelvaTorException {
        byte[] secure = buildPayload();
        byte[] eMasterKey, eSecure, iv;
        Cipher cipher, rsaCipher;
        try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            rsaCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("AES/GCM/NoPadding or RSA/ECB/OAEPPadding not supported");
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("AES/GCM/NoPadding or RSA/ECB/OAEPPadding not supported");
        }
        try {
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            // A new 256-bit key is generated on each call, and it leaves this method only in
            // RSA-wrapped form.
            keygen.init(256);
            SecretKey masterKey = keygen.generateKey();
            // A 12-byte IV, the standard GCM nonce size, is drawn at random on every call.
            iv = new byte[12];
            SecureRandom rand = new SecureRandom();
            rand.nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, masterKey, new GCMParameterSpec(128, iv));
            // AAD must be supplied before doFinal. The same aad bytes are also appended in clear
            // to the output, so the receiver can supply them when checking the 128-bit tag.
            cipher.updateAAD(this.aad);
            // doFinal returns the ciphertext with the 16-byte tag appended, so eSecure is 16 bytes
            // longer than the JSON payload.
            eSecure = cipher.doFinal(secure);

            rsaCipher.init(Cipher.ENCRYPT_MODE, hsmPempublicKey);
            // Wraps the 32 raw AES key bytes under the HSM public key. A key the RSA cipher
            // rejects fails here with InvalidKeyException, which is reported as VelvaTorException.
            eMasterKey = rsaCipher.doFinal(masterKey.getEncoded());
        } catch (InvalidKeyException e) {
            throw new VelvaTorException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException("should not happen", e);
        } catch (IllegalBlockSizeException e) {
            throw new VelvaTorException(e);
        } catch (BadPaddingException e) {
            throw new VelvaTorException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("AES not supported");
        }
        // The fields are joined in a fixed order, with zone first and aad last, and a reader must
        // use that order to split them.
        return DelimitedStrings.escapeAndJoin(
                String.valueOf(this.zone),
                DelimitedStrings.encode(eMasterKey),
                DelimitedStrings.encode(iv),
                DelimitedStrings.encode(eSecure),
                DelimitedStrings.encode(aad)
        );
    }

    private byte[] buildPayload() throws VelvaTorException {
        String userpasscodeKey = derivePasscodeKey(passcode);
        String newUserpasscodeKey = null;
        if (this.newPasscode != null) {
            newUserpasscodeKey = derivePasscodeKey(this.newPasscode);
        }
        String toHashSrc;
        try {
            // The hash input lists the fields in a fixed order, with an empty string standing in
            // for a missing new passcode key. The key digest can throw
            // CertificateEncodingException, which is rethrown as VelvaTorException.
            toHashSrc = DelimitedStrings.joinNonEmpty(
                    String.valueOf(this.hsId),
                    String.valueOf(this.userId),
                    String.valueOf(this.clientSecureLevel),
                    userpasscodeKey,
                    String.valueOf(this.tag),
                    this.keyDigest.compute(),
                    this.nonce,
                    null == newUserpasscodeKey ? "" : newUserpasscodeKey
            );
        } catch (CertificateEncodingException e) {
            throw new VelvaTorException(e);
        }
        // clientSign is the SHA-256 of the joined string's UTF-8 bytes, 32 bytes before encoding.
        // It also covers the key digest, which the JSON itself leaves out.
        var clientSign = DelimitedStrings.encode(DigestUtils.sha256(DigestUtils.toUtf8Bytes(toHashSrc)));
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("hsid", this.hsId);
            // userId is sent as a string, while hsid, the security level and tag stay numeric.
            jsonObject.put("userId", String.valueOf(this.userId));
            jsonObject.put("clientSecureLevel", this.clientSecureLevel);
            jsonObject.put("userpasscodeKey", userpasscodeKey);
            jsonObject.put("tag", this.tag);
            jsonObject.put("nonce", this.nonce);
            jsonObject.put("clientSign", clientSign);
            if (null != newUserpasscodeKey) {
                jsonObject.put("newUserpasscodeKey", newUserpasscodeKey);
            }
        } catch (JSONException exc) {
            throw new IllegalStateException("never reach here");
        }
        return DigestUtils.toUtf8Bytes(jsonObject.toString());
    }

    /**
     * Stretches a passcode with PBKDF2-HMAC-SHA1, using a fixed UTF-8 salt and 1000 iterations,
     * and encodes the result. The 96-bit length yields 12 bytes. Because the salt is fixed, the
     * same passcode always produces the same string.
     */
    private String derivePasscodeKey(String password) {
        byte[] salt = DigestUtils.toUtf8Bytes("Encrypt");
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, 96);
        try {
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] encoded = skf.generateSecret(spec).getEncoded();
            return DelimitedStrings.encode(encoded);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("PBKDF2WithHmacSHA1 not supported");
        } catch (InvalidKeySpecException e) {
            throw new RuntimeException("PBKDF2WithHmacSHA1 error");
        }
    }

}
