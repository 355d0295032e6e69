/*
 * Pairs encrypted key material with a master key version and a security level. fromJson reads the
 * key material fields and masterKeyVersion from the same flat JSON object. The security level
 * comes from the caller, not from the JSON.
 */
package app.secure.request;

import app.crypto.DelimitedStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterKeyConfig {
    public final EncryptedKeyMaterial keyMaterial;
    public final long masterKeyVersion;
    public final short secureLevel;

    public MasterKeyConfig(EncryptedKeyMaterial keyMaterial, long masterKeyVersion, short secureLevel) {
        this.keyMaterial = keyMaterial;
        this.masterKeyVersion = masterKeyVersion;
        this.secureLevel = secureLevel;
    }

    public static MasterKeyConfig fromJson(JSONObject jsonObject, short secureLevel) throws JSONException, DelimitedStrings.DecodeException {
        EncryptedKeyMaterial keyMaterial = EncryptedKeyMaterial.fromJson(jsonObject);
        long masterKeyVersion = jsonObject.getLong("masterKeyVersion");

        return new MasterKeyConfig(keyMaterial, masterKeyVersion, secureLevel);
    }
}
