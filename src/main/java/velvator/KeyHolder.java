/*
 * Contract for a key whose public-key digest and certificate chain callers can read.
 */
package velvator;

import app.hsm.config.KeyDigest;

import java.security.cert.Certificate;

public interface KeyHolder {
    KeyDigest getPublicKeyParams();

    Certificate[] getCertificates();
}
