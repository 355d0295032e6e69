package appkeymodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One version of an app's key for one of its namespaces, as stored: the key encrypted with the
 * account's end-to-end encryption master key (AES-CBC, with its IV). Version 0 means no key.
 */
public class AppKeyInfo {
    public final String appId;
    public final String nameSpace;
    public final long version;
    public final String encryptedKey;
    public final String iv;

    public AppKeyInfo(String appId, String nameSpace, long version, String encryptedKey, String iv) {
        this.appId = appId;
        this.nameSpace = nameSpace;
        this.version = version;
        this.encryptedKey = encryptedKey;
        this.iv = iv;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("appId", appId).put("nameSpace", nameSpace).put("version", version)
                .put("key", encryptedKey).put("iv", iv);
    }

    public static AppKeyInfo fromJson(JSONObject json) throws JSONException {
        return new AppKeyInfo(json.getString("appId"), json.getString("nameSpace"), json.getLong("version"),
                json.getString("key"), json.getString("iv"));
    }
}
