/*
 * Holds one privacy policy, with its name, version and per-locale texts, and converts it to and
 * from JSON. parse and fromJson share parseJson and differ only in failing with JSONException or
 * IllegalStateException. toJson writes the same three fields, so its output parses back to the
 * same values.
 */
package com.miui.cloudservice.privacy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicy {
    public final String policyName;
    public final String version;
    /**
     * Keys are whatever keys the JSON "translation" object had; the map is empty, not null, when
     * that object is absent.
     */
    public final Map<String, String> translations;

    public PrivacyPolicy(String policyName, String version,
                         Map<String, String> translation) {
        this.policyName = policyName;
        this.version = version;
        // The map is kept as passed, not copied, so later changes made by the caller show here.
        this.translations = translation;
    }

    public static PrivacyPolicy parse(String json) throws JSONException {
        return parseJson(json);
    }

    private static PrivacyPolicy parseJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // A missing name or version throws JSONException; translation is optional.
        String policyName = root.getString("policyName");
        String version = root.getString("version");

        Map<String, String> translations = new HashMap<String, String>();
        // Example: {"policyName":"p","version":"3","translation":{"en_US":"t"}} gives translations
        // {en_US=t}.
        JSONObject translationsJson = root.optJSONObject("translation");
        if (translationsJson != null) {
            for (Iterator<String> it = translationsJson.keys(); it.hasNext(); ) {
                String locale = it.next();
                translations.put(locale, translationsJson.getString(locale));
            }
        }

        return new PrivacyPolicy(policyName, version, translations);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("policyName", this.policyName);
            json.put("version", this.version);
            JSONObject translationsJson = new JSONObject();
            for (Map.Entry<String, String> trans : this.translations.entrySet()) {
                translationsJson.put(trans.getKey(), trans.getValue());
            }
            json.put("translation", translationsJson);
        } catch (JSONException e) {
            // Rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static PrivacyPolicy fromJson(String json) {
        try {
            // Used for stored data; malformed JSON surfaces as an IllegalStateException.
            return parseJson(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
