/*
 * Speaks the JSON protocol with the key server for one hsid/huser pair: an info query, plus
 * create, restore and reset requests that are submitted once and then polled for a signed result.
 * getInstance hands out one shared client per pair through a weak cache, so callers on the same
 * pair share the instance lock that serializes sendRequest. Attested calls carry a wrapCA array
 * whose first entry is the attestation key digest, followed by one entry per certificate. Every
 * response passes checkResponseCode before its result object is read, and a final key result is
 * accepted only after an RSA signature over its key material verifies.
 */
package app.velvator.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import app.crypto.DelimitedStrings;
import app.crypto.DigestUtils;
import app.velvator.exception.VelvaTorException;
import app.hsm.config.BasicConfig;
import app.hsm.config.ChainedConfig;
import app.hsm.config.KeyDigest;
import app.secure.request.MasterKeyConfig;
import app.secure.request.SecureRequest;
import velvator.format.KeyIdentifier;

import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import miui.cloud.common.XLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelvaTorProtocolClient {
    /**
     * Values are weak so a client nobody holds can be collected; entries whose referent was
     * cleared are purged on every getInstance call, and all access happens under the class lock.
     */
    private static Map<KeyIdentifier, WeakReference<VelvaTorProtocolClient>> instances = new HashMap();
    private final Context context;
    private final short hsid;
    private final long huser;
    /**
     * Compared by identity in getInstance, which makes one sender per pair a rule callers must
     * keep.
     */
    private RequestSender requestSender;

    public VelvaTorProtocolClient(Context context, short hsid, long huser, RequestSender requestSender) {
        this.context = context;
        this.hsid = hsid;
        this.huser = huser;
        this.requestSender = requestSender;
    }

    /**
     * Returns the live client for the pair or creates one, then purges dead entries. A reused
     * client keeps the context and sender it was created with, so later callers' arguments only
     * serve the sender identity check.
     */
    public static VelvaTorProtocolClient getInstance(Context context, short hsid, long huser, RequestSender requestSender) {
        VelvaTorProtocolClient protocol;
        synchronized (VelvaTorProtocolClient.class) {
            KeyIdentifier key = new KeyIdentifier(hsid, huser);
            WeakReference<VelvaTorProtocolClient> ref = instances.get(key);
            protocol = ref != null ? ref.get() : null;
            if (protocol == null) {
                // The application context is stored so a cached client does not keep an Activity
                // or other short-lived context alive.
                protocol = new VelvaTorProtocolClient(context.getApplicationContext(), hsid, huser, requestSender);
                instances.put(key, new WeakReference<>(protocol));
            }
            Iterator<WeakReference<VelvaTorProtocolClient>> it = instances.values().iterator();
            while (it.hasNext()) {
                if (it.next().get() == null) {
                    it.remove();
                }
            }
            // Only a reused instance can fail this; a freshly created one holds the same sender by
            // construction.
            if (protocol.requestSender != requestSender) {
                throw new IllegalArgumentException("must use same requestor for same hsid&huser");
            }
        }
        return protocol;
    }

    /**
     * Parses the server info against the attestation chain. A certificate encoding failure counts
     * as a local VelvaTorException, not a protocol error.
     */
    public ChainedConfig getAttestedVelvaTorInfo(KeyDigest tpub, Certificate[] attestationCAs) throws VelvaTorException, RequestSender.RequestSenderException, ProtocolWrapException, ServerErrorException {
        try {
            return ChainedConfig.fromJson(attestationCAs, requestVelvaTorInfo(tpub, attestationCAs));
        } catch (JSONException e) {
            throw new ProtocolWrapException(e);
        } catch (DelimitedStrings.DecodeException e) {
            throw new ProtocolWrapException(e);
        } catch (ChainedConfig.CaChainInfo.CertCountMismatchException e) {
            throw new ProtocolWrapException(e);
        } catch (InvalidKeySpecException e) {
            throw new ProtocolWrapException(e);
        } catch (CertificateEncodingException e) {
            throw new VelvaTorException(e);
        }
    }

    /**
     * Unattested variant: no key digest or certificates are sent, so the server result is parsed
     * without chain info.
     */
    public BasicConfig getVelvaTorInfo() throws RequestSender.RequestSenderException, ProtocolWrapException, ServerErrorException {
        try {
            return BasicConfig.fromJson(requestVelvaTorInfo(null, null));
        } catch (JSONException e) {
            throw new ProtocolWrapException(e);
        } catch (DelimitedStrings.DecodeException e) {
            throw new ProtocolWrapException(e);
        } catch (InvalidKeySpecException e) {
            throw new ProtocolWrapException(e);
        } catch (CertificateEncodingException e) {
            // Unreachable, since requestVelvaTorInfo encodes certificates only when they are
            // passed and none are here.
            throw new IllegalStateException("should not reach here");
        }
    }

    /**
     * Shared info query. Both attestation arguments must be given together or both null; a
     * mismatch is a caller bug and throws IllegalArgumentException.
     */
    private JSONObject requestVelvaTorInfo(KeyDigest tpub, Certificate[] certificates) throws CertificateEncodingException, RequestSender.RequestSenderException, ProtocolWrapException, ServerErrorException {
        if (tpub != null && certificates == null) {
            throw new IllegalArgumentException("tpub != null && attestationCAs == null");
        }
        if (tpub == null && certificates != null) {
            throw new IllegalArgumentException("tpub == null && attestationCAs != null");
        }
        JSONObject params = new JSONObject();
        if (tpub != null && certificates != null) {
            JSONArray wrapCA = new JSONArray();
            // The key digest always comes first in wrapCA, ahead of the certificate hashes.
            wrapCA.put(tpub.compute());
            for (Certificate c : certificates) {
                wrapCA.put(hashCertificate(c));
            }
            try {
                params.put("wrapCA", wrapCA);
            } catch (JSONException e) {
                throw new RuntimeException("never happen");
            }
        }
        try {
            // hsid is sent on every info query, attested or not.
            params.put("hsid", this.hsid);
        } catch (JSONException e) {
            throw new RuntimeException("never happen");
        }
        try {
            // Posts to the version endpoint under this client's huser; a non-zero response code
            // throws before the result is read.
            String response = this.requestSender.requestWithJson(this.context, ApiEndpoint.getVersionEndpoint.url, this.huser, params);
            JSONObject json = new JSONObject(response);
            checkResponseCode(json);
            return json.getJSONObject("result");
        } catch (JSONException e) {
            throw new ProtocolWrapException(e);
        }
    }

    /**
     * The PIN ticket is encrypted with encKey, and that same key is handed to sendRequest as the
     * key the final result's signature must verify against.
     */
    public MasterKeyConfig createVelvaTor(int secureLevel, short tag, String pin, KeyDigest tpub, Certificate[] attestationCAs, Set<Certificate> ersatzCAs, int clientSecureLevel, String clientInfo, byte[] clientNonce, PublicKey encKey, PublicKey signKey) throws VelvaTorException, RequestSender.RequestSenderException, ProtocolWrapException, ServerErrorException, ProtocolRequestException {
        String securePIN = new SecureRequest(this.hsid, this.huser, secureLevel, tag, pin, tpub, clientSecureLevel, clientInfo, clientNonce).encrypt(encKey);
        return sendRequest(ApiEndpoint.createMasterKeyEndpoint, tag, clientInfo, encKey, securePIN, tpub, attestationCAs, ersatzCAs);
    }

    /**
     * Both the ticket encryption and the result verification use signKey; this differs from
     * resetVelvaTor only in the endpoint it targets.
     */
    public MasterKeyConfig restoreVelvaTor(int secureLevel, short tag, String pin, KeyDigest tpub, Certificate[] attestationCAs, Set<Certificate> ersatzCAs, int clientSecureLevel, String clientInfo, byte[] clientNonce, PublicKey encKey, PublicKey signKey) throws VelvaTorException, RequestSender.RequestSenderException, ProtocolWrapException, ServerErrorException, ProtocolRequestException {
        String securePIN = new SecureRequest(this.hsid, this.huser, secureLevel, tag, pin, tpub, clientSecureLevel, clientInfo, clientNonce).encrypt(signKey);
        return sendRequest(ApiEndpoint.restoreMasterKeyEndpoint, tag, clientInfo, signKey, securePIN, tpub, attestationCAs, ersatzCAs);
    }

    public MasterKeyConfig resetVelvaTor(int secureLevel, short tag, String pin, KeyDigest tpub, Certificate[] attestationCAs, Set<Certificate> ersatzCAs, int clientSecureLevel, String clientInfo, byte[] clientNonce, PublicKey encKey, PublicKey signKey) throws VelvaTorException, RequestSender.RequestSenderException, ProtocolWrapException, ServerErrorException, ProtocolRequestException {
        String securePIN = new SecureRequest(this.hsid, this.huser, secureLevel, tag, pin, tpub, clientSecureLevel, clientInfo, clientNonce).encrypt(signKey);
        return sendRequest(ApiEndpoint.resetMasterKeyEndpoint, tag, clientInfo, signKey, securePIN, tpub, attestationCAs, ersatzCAs);
    }

    /**
     * Synchronized on the instance, so for one hsid/huser pair only one submit-and-poll cycle runs
     * at a time, including its sleeps. tpub, attestationCAs and ersatzCAs must be non-null here,
     * unlike the info query.
     */
    private synchronized MasterKeyConfig sendRequest(ApiEndpoint endpoint, short tag, String clientInfo, PublicKey signKey, String securePIN, KeyDigest tpub, Certificate[] attestationCAs, Set<Certificate> ersatzCAs) throws VelvaTorException, RequestSender.RequestSenderException, ProtocolWrapException, ServerErrorException, ProtocolRequestException {
        JSONObject params;
        try {
            params = new JSONObject();
            // A per-install identifier that persists across calls, not derived from hardware.
            params.put("deviceId", getFixedDeviceId(this.context));
            params.put("hsid", this.hsid);
            params.put("nonce", clientInfo);
            params.put("clientTicket", securePIN);
            JSONArray wrapCA = new JSONArray();
            wrapCA.put(tpub.compute());
            int length = attestationCAs.length;
            for (int i = 0; i < length; i++) {
                Certificate c = attestationCAs[i];
                // Certificates the server already holds are sent as hashes, in the same form as
                // the info query; all others go in full so the server can check the chain. Set
                // membership uses Certificate.equals, which compares encodings.
                if (ersatzCAs.contains(c)) {
                    wrapCA.put(hashCertificate(c));
                } else {
                    wrapCA.put(DelimitedStrings.encode(c.getEncoded()));
                }
            }
            params.put("wrapCA", wrapCA);
        } catch (CertificateEncodingException e) {
            throw new VelvaTorException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("never reach here");
        }
        try {
            String response = this.requestSender.requestWithJson(this.context, endpoint.url, this.huser, params);
            JSONObject json = new JSONObject(response);
            checkResponseCode(json);
            // The submit response carries only a result id; the actual key material comes from
            // polling.
            return pollResult(endpoint, tag, signKey, json.getJSONObject("result").getString("resultId"));
        } catch (JSONException e) {
            throw new ProtocolWrapException(e);
        }
    }

    /**
     * Polls the result endpoint up to six times, waiting 2, 4, 6, 8 and 10 seconds after the first
     * five unfinished answers, about 30 seconds of waiting in all. Example: finished on the third
     * request after sleeping 2 s and 4 s, the result is parsed, its signature checked and
     * returned.
     */
    private MasterKeyConfig pollResult(ApiEndpoint endpoint, short tag, PublicKey signKey, String resultId) throws VelvaTorException, RequestSender.RequestSenderException, ProtocolWrapException, ServerErrorException, ProtocolRequestException {
        // The trailing -1 marks the last attempt: an unfinished answer there throws instead of
        // sleeping.
        long[] periods = {2000, 4000, 6000, 8000, 10000, -1};
        Map<String, String> params = new HashMap<>();
        params.put("resultId", resultId);
        try {
            for (long period : periods) {
                String response = this.requestSender.requestWithMap(this.context, endpoint.resultUrl, this.huser, params);
                JSONObject json = new JSONObject(response);
                checkResponseCode(json);
                JSONObject result = json.getJSONObject("result");
                String status = result.getString("status");
                if ("finish".equals(status)) {
                    // Parsed before verification because the signed digest is computed from the
                    // parsed key material.
                    MasterKeyConfig config = MasterKeyConfig.fromJson(result, tag);
                    String serverSign = result.getString("serverSign");
                    verifySignature(config, DelimitedStrings.decode(serverSign), signKey);
                    return config;
                } else if (period < 0) {
                    throw new PollTimeoutException();
                } else {
                    try {
                        Thread.sleep(period);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag before throwing so callers up the stack can
                        // still see the interruption.
                        Thread.currentThread().interrupt();
                        throw new InterruptedRequestException();
                    }
                }
            }
            // Unreachable, since the last period is negative and every iteration either returns,
            // throws or sleeps.
            throw new IllegalStateException("never reach here");
        } catch (DelimitedStrings.DecodeException e) {
            throw new ProtocolWrapException(e);
        } catch (JSONException e) {
            throw new ProtocolWrapException(e);
        }
    }

    /**
     * Returns a random UUID generated on first use and kept in private preferences. The static
     * synchronized modifier and the inner block lock the same class object, so the
     * check-then-write cannot race within this process.
     */
    private static synchronized String getFixedDeviceId(Context context) {
        String fixedId;
        synchronized (VelvaTorProtocolClient.class) {
            SharedPreferences pref = context.getSharedPreferences("miuikeybag.pref.protocol", Context.MODE_PRIVATE);
            fixedId = pref.getString("fixed_device_id", null);
            if (fixedId == null) {
                fixedId = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is on disk before it is returned and
                // later calls read the same value.
                pref.edit().putString("fixed_device_id", fixedId).commit();
            }
        }
        return fixedId;
    }

    private String hashCertificate(Certificate cert) throws CertificateEncodingException {
        // Produces "hash" joined with the encoded SHA-256 of the UTF-8 bytes of the encoded
        // certificate, the same form requestVelvaTorInfo sends.
        return DelimitedStrings.escapeAndJoin("hash", DelimitedStrings.encode(DigestUtils.sha256(DigestUtils.toUtf8Bytes(DelimitedStrings.encode(cert.getEncoded())))));
    }

    /**
     * A code of 0 means success; any other value is logged with its result object and thrown as
     * ServerErrorException. A missing code field counts as a malformed response.
     */
    private void checkResponseCode(JSONObject response) throws ProtocolWrapException, ServerErrorException {
        try {
            int errorCode = response.getInt("code");
            if (errorCode != 0) {
                JSONObject extra = response.optJSONObject("result");
                XLogger.log("code: " + errorCode + " extra: " + (extra != null ? extra : "null"));
                long retryAfter = -1;
                if (extra != null) {
                    // retryLimitTime takes precedence and resetLimitTime is the fallback. Example:
                    // a result of {"resetLimitTime":60} gives retryAfter 60; a missing result or
                    // neither field leaves -1. The message defaults to "N/A".
                    retryAfter = extra.optLong("retryLimitTime", -1L);
                    if (retryAfter == -1) {
                        retryAfter = extra.optLong("resetLimitTime", -1L);
                    }
                }
                throw new ServerErrorException(errorCode, response.optString("message", "N/A"), retryAfter);
            }
        } catch (JSONException e) {
            throw new ProtocolWrapException(e);
        }
    }

    /**
     * Accepts the result only if the server signature covers its ephemeral key and encrypted
     * master key. A failed check or malformed signature is a protocol error, while an unusable
     * local key is a local one.
     */
    private void verifySignature(MasterKeyConfig request, byte[] sign, PublicKey signKey) throws VelvaTorException, ProtocolWrapException {
        // Joins the encoded ephemeral key and encrypted master key, hashes the UTF-8 bytes with
        // SHA-256, and verifies over those 32 bytes.
        byte[] digest = DigestUtils.sha256(DigestUtils.toUtf8Bytes(DelimitedStrings.joinNonEmpty(DelimitedStrings.encode(request.keyMaterial.tEphemeralKey), DelimitedStrings.encode(request.keyMaterial.eMasterKey))));
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            try {
                signature.initVerify(signKey);
                try {
                    // SHA256withRSA hashes its input again, so the signature covers the SHA-256 of
                    // the digest above, not the joined string itself.
                    signature.update(digest);
                    if (!signature.verify(sign)) {
                        throw new ProtocolWrapException(new SignatureVerifyException());
                    }
                } catch (SignatureException e) {
                    throw new ProtocolWrapException(e);
                }
            } catch (InvalidKeyException e) {
                throw new VelvaTorException(e);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA256withRSA not support");
        }
    }

    /**
     * Wraps malformed, undecodable or unverifiable server responses.
     */
    public static class ProtocolWrapException extends Exception {
        public ProtocolWrapException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Groups the two ways a request ends without a server answer: poll timeout and thread
     * interruption.
     */
    public static abstract class ProtocolRequestException extends Exception {
    }

    public static class PollTimeoutException extends ProtocolRequestException {
    }

    public static class InterruptedRequestException extends ProtocolRequestException {
    }

    private static class SignatureVerifyException extends Exception {
    }

    /**
     * Carries the server's non-zero code and message; retryAfter is -1 when the server gave no
     * limit time.
     */
    public static class ServerErrorException extends Exception {
        public final int code;
        public final String message;
        public final long retryAfter;

        public ServerErrorException(int code, String message, long retryAfter) {
            this.code = code;
            this.message = message;
            this.retryAfter = retryAfter;
        }

        @Override
        public String toString() {
            return "errorCode: " + this.code + " errMessage: " + this.message + " retryAfter: " + this.retryAfter;
        }
    }
}
