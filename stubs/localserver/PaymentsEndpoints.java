// Stand-in for the key provisioning server: issues the device keys of
// each key type from what the store holds for it, and keeps the WeChat soter data devices upload.
// Store, no account: "externalkey/<type>/version" and "externalkey/<type>/key" (the server's current
// key of a type), "appkey/<type>/version", "appkey/<type>/key", "appkey/<type>/extraData"; it
// records "externalkey/<type>/issued/<fid>" (the version issued) and
// "externalkey/<type>/uploaded/<fid>" (uploaded client data). An app key ("appkey/<type>/key", hex)
// is sent wrapped for the device's public key in the platform's secure key import format.
package localserver;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PaymentsEndpoints implements CloudServer.Endpoints {
    private static final String BASE = "/mic/find/v4/anonymous/device/";

    @Override
    public void register(CloudServer server) {
        CloudServer.Store store = server.store;

        // Version only without client data; with it, the type's key bound to that client data.
        server.on("GET", BASE + "externalkey", call -> {
            String type = call.param("keyType");
            String fid = call.param("fid");
            String version = store.get(null, "externalkey/" + type + "/version");
            String key = store.get(null, "externalkey/" + type + "/key");
            if (version == null || key == null || empty(fid)) {
                return failure(404, "no key of type " + type);
            }
            JSONObject data = new JSONObject().put("version", Integer.parseInt(version));
            String clientData = call.param("clientData");
            if (!empty(clientData)) {
                // the sealed key starts with its version (8 hex digits), which the device's key slot reports
                String encrypted = String.format("%08x", Integer.parseInt(version))
                        + hex(hmac(key, clientData + "|" + call.params.getOrDefault("aaid", "")));
                data.put("encryptedPrivateKey", encrypted);
                data.put("sign", hex(MessageDigest.getInstance("SHA-256")
                        .digest((fid + encrypted).getBytes(StandardCharsets.UTF_8))));
                store.put(null, "externalkey/" + type + "/issued/" + fid, version);
            }
            return success(data);
        });

        server.on("POST", BASE + "externalkey_upload", call -> {
            String fid = call.param("fid");
            String clientData = call.param("clientData");
            if (empty(fid) || empty(clientData)) {
                return failure(400, "fid and clientData are required");
            }
            store.put(null, "externalkey/" + call.param("keyType") + "/uploaded/" + fid, clientData);
            return success(new JSONObject());
        });

        // The version only, unless the request carries the device's public key and signature.
        server.on("POST", BASE + "appkey", call -> {
            String type = call.param("cloudsp_keyType");
            String version = store.get(null, "appkey/" + type + "/version");
            if (version == null || empty(call.param("cloudsp_fid"))) {
                return failure(404, "no key of type " + type);
            }
            JSONObject data = new JSONObject().put("version", Integer.parseInt(version));
            if (!empty(call.param("cloudsp_encrypt")) && !empty(call.param("sign"))) {
                data.put("encryptedPrivateKey", wrap(store.get(null, "appkey/" + type + "/key"), call.param("cloudsp_encrypt")));
                data.put("extraData", store.get(null, "appkey/" + type + "/extraData"));
            }
            return success(data);
        });
    }

    /**
     * SecureKeyWrapper ::= SEQUENCE { version, encryptedTransportKey, initializationVector,
     * keyDescription, encryptedKey, tag }: the key AES-GCM sealed under a fresh transport key, that
     * key RSA-OAEP encrypted to the device's public key (hex of its X.509 encoding).
     */
    private static String wrap(String keyHex, String publicKeyHex) throws Exception {
        if (keyHex == null) {
            return null;
        }
        byte[][] sealed = KeysEndpoints.seal(LibraryEndpoints.unhex(keyHex),
                KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(LibraryEndpoints.unhex(publicKeyHex))));
        int tag = sealed[0].length - 16;
        return hex(der(0x30, der(0x02, new byte[] {0}), der(0x04, sealed[1]), der(0x04, sealed[2]),
                KeysEndpoints.KEY_DESCRIPTION, der(0x04, Arrays.copyOf(sealed[0], tag)),
                der(0x04, Arrays.copyOfRange(sealed[0], tag, sealed[0].length))));
    }

    private static byte[] der(int tag, byte[]... contents) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] c : contents) {
            body.write(c, 0, c.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (body.size() < 0x80) {
            out.write(body.size());
        } else {
            byte[] len = BigInteger.valueOf(body.size()).toByteArray();
            int start = len[0] == 0 ? 1 : 0;
            out.write(0x80 | (len.length - start));
            out.write(len, start, len.length - start);
        }
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static CloudServer.Response success(JSONObject data) throws Exception {
        return CloudServer.Response.ok(new JSONObject().put("code", 0).put("data", data).toString());
    }

    private static CloudServer.Response failure(int code, String description) throws Exception {
        return CloudServer.Response.ok(new JSONObject().put("code", code).put("description", description).toString());
    }

    private static byte[] hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
