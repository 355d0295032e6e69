/*
 * Forwards signing arguments unchanged to RequestSigner.sign, which works out the signature.
 */
package net.jalvovia.util;

import java.util.Map;

public class SignatureFacade {

    public static String sign(String method, String url, Map<String, String> params, String secret) {
        return RequestSigner.sign(method, url, params, secret);
    }

}
