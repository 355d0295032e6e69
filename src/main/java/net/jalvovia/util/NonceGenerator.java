/*
 * Thin entry point that hands the server time to RequestSigner.generateNonce.
 */
package net.jalvovia.util;

public class NonceGenerator {

    public static String generateNonce(long serverTime) {
        return RequestSigner.generateNonce(serverTime);
    }

}
