// Stand-in for the account SDK's encrypted request layer (com.xiaomi.accountsdk.request.SecureRequest,
// also imported as miui.net.SecureRequest): every parameter value is AES-encrypted with the
// account's security key, the request carries a "signature" parameter, and the server's answer
// comes back encrypted with the same key (CloudCoder). Sent by SimpleRequest to the local server.
package com.xiaomi.accountsdk.request;

import com.xiaomi.accountsdk.utils.CloudCoder;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

public class SecureRequest {

    static Map<String, String> encryptParams(String method, String url, Map<String, String> params,
            String security) throws CipherException {
        if (security == null) {
            throw new CipherException("no security key", null);
        }
        Map<String, String> sealed = new HashMap<>();
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        sealed.put(e.getKey(), CloudCoder.encrypt(security, e.getValue()));
                    }
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CipherException("failed to encrypt request", e);
        }
        String path = URI.create(url).getRawPath();
        sealed.put("signature", CloudCoder.generateSignature(method, path == null ? "/" : path, sealed, security));
        return sealed;
    }

    static SimpleRequest.StringContent decryptBody(SimpleRequest.StringContent content, String security)
            throws CipherException {
        if (content.getBody() == null) {
            return content;
        }
        try {
            return content.withBody(CloudCoder.decrypt(security, content.getBody()));
        } catch (GeneralSecurityException e) {
            throw new CipherException("failed to decrypt response", e);
        }
    }

    public static SimpleRequest.StringContent getAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, CipherException, AccessDeniedException, InvalidResponseException,
            AuthenticationFailureException {
        return getAsString(url, params, cookies, null, readBody, security);
    }

    public static SimpleRequest.StringContent getAsString(String url, Map<String, String> params,
            Map<String, String> cookies, Map<String, String> headers, boolean readBody, String security)
            throws IOException, CipherException, AccessDeniedException, InvalidResponseException,
            AuthenticationFailureException {
        Map<String, String> sealed = encryptParams("GET", url, params, security);
        return decryptBody(SimpleRequest.getAsString(url, sealed, cookies, headers, readBody, null), security);
    }

    public static SimpleRequest.StringContent postAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, CipherException, AccessDeniedException, InvalidResponseException,
            AuthenticationFailureException {
        return postAsString(url, params, cookies, null, readBody, security);
    }

    public static SimpleRequest.StringContent postAsString(String url, Map<String, String> params,
            Map<String, String> cookies, Map<String, String> headers, boolean readBody, String security)
            throws IOException, CipherException, AccessDeniedException, InvalidResponseException,
            AuthenticationFailureException {
        Map<String, String> sealed = encryptParams("POST", url, params, security);
        return decryptBody(SimpleRequest.postAsString(url, sealed, cookies, headers, readBody, null), security);
    }

    public static SimpleRequest.MapContent getAsMap(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, CipherException, AccessDeniedException, InvalidResponseException,
            AuthenticationFailureException {
        return SimpleRequest.toMap(getAsString(url, params, cookies, readBody, security));
    }

    public static SimpleRequest.MapContent postAsMap(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, CipherException, AccessDeniedException, InvalidResponseException,
            AuthenticationFailureException {
        return SimpleRequest.toMap(postAsString(url, params, cookies, readBody, security));
    }
}
