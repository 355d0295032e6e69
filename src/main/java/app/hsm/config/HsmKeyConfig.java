/*
 * Immutable HSM key settings parsed from a flat JSON object: a security level, a master key
 * version, a zone, a nonce, two RSA public keys and associated data bytes. fromJson reads each
 * field by name and throws JSONException if a key is missing or has the wrong type. The key
 * strings and hsmAAD go through DelimitedStrings.decode, and the keys are then decoded as X.509.
 */
package app.hsm.config;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import app.crypto.DelimitedStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class HsmKeyConfig {

    public final int clientSecureLevel;
    public final long masterKeyVersion;
    public final int zone;
    public final String nonce;
    public final PublicKey createHsmKey;
    public final PublicKey hsmKey;
    public final byte[] hsmAad;

    public HsmKeyConfig(int clientSecureLevel,
                        long masterKeyVersion,
                        int zone,
                        String nonce,
                        PublicKey createHsmKey,
                        PublicKey hsmKey,
                        byte[] hsmAad) {

        this.clientSecureLevel = clientSecureLevel;
        this.masterKeyVersion = masterKeyVersion;
        this.zone = zone;
        this.nonce = nonce;
        this.createHsmKey = createHsmKey;
        this.hsmKey = hsmKey;
        this.hsmAad = hsmAad;
    }

    public static HsmKeyConfig fromJson(JSONObject jsonObject) throws JSONException, DelimitedStrings.DecodeException, InvalidKeySpecException {
        int clientSecureLevel = jsonObject.getInt("clientSecureLevel");
        long masterKeyVersion = jsonObject.getLong("masterKeyVersion");
        int zone = jsonObject.getInt("zone");
        String nonce = jsonObject.getString("nonce");

        PublicKey createHsmKey = parsePublicKey(jsonObject.getString("createHsmPublicKey"));
        PublicKey hsmKey = parsePublicKey(jsonObject.getString("hsmPublicKey"));
        byte[] hsmAad = DelimitedStrings.decode(jsonObject.getString("hsmAAD"));

        return new HsmKeyConfig(clientSecureLevel,
                masterKeyVersion,
                zone,
                nonce,
                createHsmKey,
                hsmKey,
                hsmAad);
    }

    /**
     * Only a strictly positive version counts, so 0 or a negative value means no version is set.
     */
    public boolean hasMasterKeyVersion() {
        return masterKeyVersion > 0;
    }

    /**
     * Decodes the string to bytes and reads them as an X.509 SubjectPublicKeyInfo RSA key.
     * Malformed or non-RSA key bytes raise InvalidKeySpecException to the caller.
     */
    private static PublicKey parsePublicKey(final String encoded) throws DelimitedStrings.DecodeException, InvalidKeySpecException {
        final byte[] bytes = DelimitedStrings.decode(encoded);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return factory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("RSA not supported");
        }
    }
}
