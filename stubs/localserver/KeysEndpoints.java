// The local cloud server's endpoints for the keys part: the master key vault (/api/getVersion and
// the create / restore / reset requests with their polled results). It stands in for the key
// server and its HSM: two RSA key pairs of its own (create and HSM key), each account's master key,
// version and passcode key in the store, and every answer built from them.
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeysEndpoints implements CloudServer.Endpoints {
    /** The level the server asks of devices: keys in secure hardware. */
    static final int SECURE_LEVEL = 900000;
    /** Wrong passcode, and too many wrong passcodes (with retryLimitTime). */
    static final int CREDENTIAL_FAIL = 10041091;
    static final int RETRY_EXCEED_LIMIT = 120011;
    static final int MAX_WRONG = 5;
    /** The key description that goes with a wrapped key: RAW format, no authorizations. */
    static final byte[] KEY_DESCRIPTION = {0x30, 0x05, 0x02, 0x01, 0x03, 0x30, 0x00};

    private final SecureRandom random = new SecureRandom();
    private KeyPair createKey;
    private KeyPair hsmKey;

    @Override
    public void register(CloudServer server) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            createKey = generator.generateKeyPair();
            hsmKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        server.on("POST", "/api/getVersion", call -> version(server, call));
        registerKeyBag(server);
        for (String op : new String[]{"createMasterKey", "restoreMasterKey", "resetMasterKey"}) {
            server.on("POST", "/api/" + op, call -> submit(server, call, op));
            server.on("GET", "/api/" + op + "Result", call -> {
                String result = server.store.get(call.userId, "vault/result/" + call.param("resultId"));
                return result == null ? answer(404, "no such result", null) : answer(0, null, new JSONObject(result));
            });
        }
    }

    private CloudServer.Response version(CloudServer server, CloudServer.Call call) throws Exception {
        if (call.userId == null) {
            return new CloudServer.Response(401, "no account");
        }
        JSONObject params = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
        String vault = "vault/" + params.getInt("hsid") + "/";
        String nonce = UUID.randomUUID().toString();
        server.store.put(call.userId, vault + "nonce", nonce);
        String version = server.store.get(call.userId, vault + "version");
        JSONObject result = new JSONObject()
                .put("clientSecureLevel", SECURE_LEVEL)
                .put("masterKeyVersion", version == null ? 0 : Long.parseLong(version))
                .put("zone", 1)
                .put("nonce", nonce)
                .put("createHsmPublicKey", enc(createKey.getPublic().getEncoded()))
                .put("hsmPublicKey", enc(hsmKey.getPublic().getEncoded()))
                .put("hsmAAD", enc(("hsm~" + call.userId).getBytes(StandardCharsets.UTF_8)));
        JSONArray wrapCA = params.optJSONArray("wrapCA");
        if (wrapCA != null) {
            // A trial key for the attested transfer key, and every certificate of its chain
            // accepted.
            byte[] trial = new byte[32];
            random.nextBytes(trial);
            JSONObject additional = wrap(trial, devicePublicKey(wrapCA));
            JSONArray ca = new JSONArray();
            for (int i = 0; i < wrapCA.length(); i++) {
                ca.put(1);
            }
            result.put("additional", additional.put("ca", ca));
        }
        return answer(0, null, result);
    }

    /**
     * The client ticket is "zone~eKey~iv~eSecure~aad": an AES key under the create key (create) or
     * the HSM key (restore, reset) and the request under that AES key.
     */
    private CloudServer.Response submit(CloudServer server, CloudServer.Call call, String op) throws Exception {
        if (call.userId == null) {
            return new CloudServer.Response(401, "no account");
        }
        JSONObject params = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
        String vault = "vault/" + params.getInt("hsid") + "/";
        boolean create = "createMasterKey".equals(op);
        KeyPair serverKey = create ? createKey : hsmKey;
        String[] ticket = params.getString("clientTicket").split("~");
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, serverKey.getPrivate());
        byte[] aesKey = rsa.doFinal(dec(ticket[1]));
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, dec(ticket[2])));
        gcm.updateAAD(dec(ticket[4]));
        JSONObject request = new JSONObject(new String(gcm.doFinal(dec(ticket[3])), StandardCharsets.UTF_8));

        JSONArray wrapCA = params.getJSONArray("wrapCA");
        String passcode = request.getString("userpasscodeKey");
        String sign = String.join("~", String.valueOf(request.getInt("hsid")), request.getString("userId"),
                String.valueOf(request.getInt("clientSecureLevel")), passcode, String.valueOf(request.getInt("tag")),
                wrapCA.getString(0), request.getString("nonce"));
        if (!call.userId.equals(request.getString("userId"))
                || !request.getString("nonce").equals(server.store.get(call.userId, vault + "nonce"))
                || !enc(sha256(sign.getBytes(StandardCharsets.UTF_8))).equals(request.getString("clientSign"))) {
            return answer(100001, "bad client ticket", null);
        }
        server.store.put(call.userId, vault + "nonce", null);

        String version = server.store.get(call.userId, vault + "version");
        if (create && version != null) {
            return answer(100002, "master key exists", null);
        }
        if (!create && version == null) {
            return answer(100003, "no master key", null);
        }
        if ("restoreMasterKey".equals(op) && !passcode.equals(server.store.get(call.userId, vault + "passcode"))) {
            String wrongs = server.store.get(call.userId, vault + "wrong");
            int wrong = wrongs == null ? 1 : Integer.parseInt(wrongs) + 1;
            server.store.put(call.userId, vault + "wrong", String.valueOf(wrong));
            if (wrong >= MAX_WRONG) {
                return answer(RETRY_EXCEED_LIMIT, "too many attempts",
                        new JSONObject().put("retryLimitTime", 24 * 3600L));
            }
            return answer(CREDENTIAL_FAIL, "wrong passcode", null);
        }
        if (!"restoreMasterKey".equals(op)) {
            // create and reset: a new master key, one version up, behind the given passcode
            byte[] key = new byte[32];
            random.nextBytes(key);
            version = String.valueOf(version == null ? 1 : Long.parseLong(version) + 1);
            server.store.put(call.userId, vault + "key", enc(key));
            server.store.put(call.userId, vault + "version", version);
            server.store.put(call.userId, vault + "passcode", passcode);
        }
        server.store.put(call.userId, vault + "wrong", null);
        // the device now holds the key: one of the account's trusted devices
        server.store.put(call.userId, vault + "device/" + params.getString("deviceId"),
                new JSONObject().put("deviceId", params.getString("deviceId")).toString());
        JSONObject result = wrap(dec(server.store.get(call.userId, vault + "key")), devicePublicKey(wrapCA))
                .put("status", "finish")
                .put("masterKeyVersion", Long.parseLong(version));
        // signed: the SHA-256 of "tEphemeralKey~eMasterKey" (encoded), as the client checks it
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(serverKey.getPrivate());
        signature.update(sha256((result.getString("tEphemeralKey") + "~" + result.getString("eMasterKey"))
                .getBytes(StandardCharsets.UTF_8)));
        result.put("serverSign", enc(signature.sign()));
        String resultId = UUID.randomUUID().toString();
        server.store.put(call.userId, "vault/result/" + resultId, result.toString());
        return answer(0, null, new JSONObject().put("resultId", resultId));
    }

    /**
     * The key bag: app keys (kept encrypted with the account's end-to-end master key, each new one
     * the next version of its namespace), and the trusted devices, the ones that got the end-to-end
     * key from the vault (key group 2), with the code of an open request to join them.
     */
    private void registerKeyBag(CloudServer server) {
        String base = "/mic/keybag/v1/user/";
        server.on("GET", base + "appkey", call -> {
            String prefix = "keybag/appkey/" + call.param("appId") + "|" + call.param("nameSpace") + "|";
            long version = Long.parseLong(call.param("version"));
            String found = null;
            long newest = 0;
            for (java.util.Map.Entry<String, String> e : server.store.list(call.userId, prefix).entrySet()) {
                long v = Long.parseLong(e.getKey().substring(prefix.length()));
                if (version == 0 ? v > newest : v == version) {
                    newest = v;
                    found = e.getValue();
                }
            }
            JSONObject data = new JSONObject();
            return keyBag(0, found == null ? data : data.put("appKey", new JSONObject(found)));
        });
        server.on("POST", base + "appkey", call -> {
            String prefix = "keybag/appkey/" + call.param("appId") + "|" + call.param("nameSpace") + "|";
            long version = server.store.list(call.userId, prefix).size() + 1;
            JSONObject key = new JSONObject().put("appId", call.param("appId")).put("nameSpace", call.param("nameSpace"))
                    .put("version", version).put("key", call.param("key")).put("iv", call.param("iv"));
            server.store.put(call.userId, prefix + version, key.toString());
            return keyBag(0, new JSONObject().put("appKey", key));
        });
        server.on("GET", base + "appkeys", call -> {
            JSONArray keys = new JSONArray();
            for (String key : server.store.list(call.userId, "keybag/appkey/").values()) {
                keys.put(new JSONObject(key));
            }
            return keyBag(0, new JSONObject().put("appKeys", keys));
        });
        server.on("GET", base + "devices", call -> {
            JSONArray devices = new JSONArray();
            for (String device : server.store.list(call.userId, "vault/2/device/").values()) {
                JSONObject d = new JSONObject(device);
                devices.put(d.put("name", "Device " + d.getString("deviceId").substring(0, 8)));
            }
            return keyBag(0, new JSONObject().put("devices", devices));
        });
        server.on("POST", base + "devices/delete", call -> {
            for (String id : call.param("deviceIds").split(",")) {
                if (server.store.get(call.userId, "vault/2/device/" + id) == null) {
                    return keyBag(404, null);
                }
                server.store.put(call.userId, "vault/2/device/" + id, null);
            }
            return keyBag(0, null);
        });
        server.on("POST", base + "device/join", call -> {
            String code = String.format(java.util.Locale.ROOT, "%06d", random.nextInt(1000000));
            server.store.put(call.userId, "keybag/authcode", code);
            return keyBag(0, null);
        });
        server.on("GET", base + "device/authcode", call -> {
            String code = server.store.get(call.userId, "keybag/authcode");
            return code == null ? keyBag(404, null) : keyBag(0, new JSONObject().put("authCode", code));
        });
        server.on("POST", base + "device/authcode/dismiss", call -> {
            server.store.put(call.userId, "keybag/authcode", null);
            return keyBag(0, null);
        });
    }

    static CloudServer.Response keyBag(int code, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", code);
        if (data != null) {
            answer.put("data", data);
        }
        return CloudServer.Response.ok(answer.toString());
    }

    /** The key under a fresh AES key (GCM, tag last), that AES key under the device's transfer key. */
    private JSONObject wrap(byte[] key, PublicKey device) throws GeneralSecurityException, JSONException {
        byte[][] sealed = seal(key, device);
        return new JSONObject()
                .put("eMasterKey", enc(sealed[0]))
                .put("tEphemeralKey", enc(sealed[1]))
                .put("iv", enc(sealed[2]))
                .put("aad", enc(KEY_DESCRIPTION));
    }

    /**
     * Seals a key for a device: {the key AES-GCM sealed under a fresh transport key with KEY_DESCRIPTION
     * as its additional data (tag last), the transport key RSA-OAEP encrypted to the device, the iv}.
     */
    static byte[][] seal(byte[] key, PublicKey device) throws GeneralSecurityException {
        SecureRandom random = new SecureRandom();
        byte[] transport = new byte[32];
        byte[] iv = new byte[12];
        random.nextBytes(transport);
        random.nextBytes(iv);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(transport, "AES"), new GCMParameterSpec(128, iv));
        gcm.updateAAD(KEY_DESCRIPTION);
        byte[] eKey = gcm.doFinal(key);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.ENCRYPT_MODE, device);
        return new byte[][] {eKey, rsa.doFinal(transport), iv};
    }

    /** The first wrapCA entry is the device's transfer key certificate. */
    private static PublicKey devicePublicKey(JSONArray wrapCA) throws Exception {
        return CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(dec(wrapCA.getString(0)))).getPublicKey();
    }

    static CloudServer.Response answer(int code, String message, JSONObject result) throws JSONException {
        JSONObject answer = new JSONObject().put("code", code);
        if (message != null) {
            answer.put("message", message);
        }
        if (result != null) {
            answer.put("result", result);
        }
        return CloudServer.Response.ok(answer.toString());
    }

    static String enc(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static byte[] dec(String s) {
        return Base64.getUrlDecoder().decode(s);
    }

    static byte[] sha256(byte[] bytes) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(bytes);
    }
}
