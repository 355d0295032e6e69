/*
 * Four byte arrays: eMasterKey, tEphemeralKey, an initialization vector and associated data.
 * fromJson reads each one by its JSON name and decodes it with DelimitedStrings. A missing name
 * raises JSONException and a bad encoding raises DecodeException. The arrays are stored as given
 * without copying, so callers share them.
 */
package app.secure.request;

import app.crypto.DelimitedStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedKeyMaterial {

    public final byte[] eMasterKey;
    public final byte[] tEphemeralKey;
    public final byte[] iv;
    public final byte[] aad;

    public EncryptedKeyMaterial(byte[] eMasterKey,
                                byte[] tEphemeralKey,
                                byte[] iv,
                                byte[] aad) {
        this.eMasterKey = eMasterKey;
        this.tEphemeralKey = tEphemeralKey;
        this.iv = iv;
        this.aad = aad;
    }

    public static EncryptedKeyMaterial fromJson(JSONObject jsonObject) throws JSONException, DelimitedStrings.DecodeException {


        byte[] eMasterKey = DelimitedStrings.decode(jsonObject.getString("eMasterKey"));
        byte[] tEphemeralKey = DelimitedStrings.decode(jsonObject.getString("tEphemeralKey"));
        byte[] iv = DelimitedStrings.decode(jsonObject.getString("iv"));
        byte[] aad = DelimitedStrings.decode(jsonObject.getString("aad"));

        return new EncryptedKeyMaterial(eMasterKey, tEphemeralKey, iv, aad);
    }
}
