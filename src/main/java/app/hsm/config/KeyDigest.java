/*
 * Abstract source of a string fingerprint for either an RSA public key or a certificate. The two
 * factories return package-private implementations behind this type.
 */
package app.hsm.config;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.RSAPublicKey;

public abstract class KeyDigest {

    public abstract String compute() throws CertificateEncodingException;

    public static KeyDigest forRsaKey(RSAPublicKey publicKey) {
        return new RsaKeyDigest(publicKey);
    }

    public static KeyDigest forCertificate(Certificate mergedCert) {
        return new CertificateDigest(mergedCert);
    }
}
