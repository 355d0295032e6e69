/*
 * Fingerprints an RSA public key by encoding its modulus and its public exponent separately, then
 * joining the two strings with escapeAndJoin.
 */
package app.hsm.config;

import java.security.cert.CertificateEncodingException;
import java.security.interfaces.RSAPublicKey;

import app.crypto.DelimitedStrings;

final class RsaKeyDigest extends KeyDigest {

    final RSAPublicKey rsaPublicKey;

    RsaKeyDigest(RSAPublicKey key) {
        this.rsaPublicKey = key;
    }

    @Override
    public String compute() throws CertificateEncodingException {
        // toByteArray gives two's-complement bytes, so a modulus whose top bit is set gains a
        // leading zero byte.
        String modulus = DelimitedStrings.encode(rsaPublicKey.getModulus().toByteArray());
        String exponent = DelimitedStrings.encode(rsaPublicKey.getPublicExponent().toByteArray());
        return DelimitedStrings.escapeAndJoin(modulus, exponent);
    }
}
