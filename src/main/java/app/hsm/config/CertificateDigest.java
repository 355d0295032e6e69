/*
 * Key digest built from a certificate. compute runs the certificate's full encoded bytes through
 * DelimitedStrings.encode and fails with CertificateEncodingException if encoding fails.
 */
package app.hsm.config;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import app.crypto.DelimitedStrings;

final class CertificateDigest extends KeyDigest {
    final Certificate certificate;

    CertificateDigest(Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String compute() throws CertificateEncodingException {
        return DelimitedStrings.encode(certificate.getEncoded());
    }
}
