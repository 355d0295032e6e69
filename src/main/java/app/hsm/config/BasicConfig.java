/*
 * Configuration holding only HSM key settings and no CA chain. fromJson parses those settings from
 * the JSON object, wraps them, and passes any parse exception on.
 */
package app.hsm.config;

import java.security.spec.InvalidKeySpecException;

import app.crypto.DelimitedStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicConfig extends BaseConfig {
    public BasicConfig(HsmKeyConfig config) {
        super(config);
    }

    public static BasicConfig fromJson(JSONObject jsonObject) throws JSONException, DelimitedStrings.DecodeException, InvalidKeySpecException {
        return new BasicConfig(HsmKeyConfig.fromJson(jsonObject));
    }
}
