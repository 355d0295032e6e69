/*
 * A configuration record read from JSON. parse pulls the "ai_config_json" string out of a response
 * body and passes it to fromJson. fromJson deserializes it through a type token and stores the raw
 * text in jsonSource, so getParams can read the "params" object again on demand. identifier
 * combines name and version, and match compares configs by that identifier alone.
 */
package com.xiaomi.taiyi.sdk.base.data;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.xiaomi.taiyi.sdk.base.utils.JsonUtil;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

import logging.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AIConfig {
    /**
     * The static fromJson and parse at the end forward here, so Java callers can call them
     * directly on AIConfig.
     */
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "AIConfig";
    public static final int TYPE_CLOUD = 1;
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_MIXED = 2;
    public static final int TYPE_UNKNOWN = -1;
    private String api = "";
    private String code = "";
    private boolean disabled;
    private java.util.List<String> filter = new ArrayList();
    private boolean isLLM;
    private java.util.List<AILibrary> libraries = new ArrayList();
    private java.util.List<AIModel> models = new ArrayList();
    private String name = "";
    private String parent;
    private AIPlugin plugin;
    /**
     * An unset type stays 0, which equals TYPE_LOCAL rather than TYPE_UNKNOWN.
     */
    private int type;
    private long version;
    /**
     * A "jsonSource" key in the input would be deserialized, but fromJson then overwrites it with
     * the full input text.
     */
    private String jsonSource = "";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final AIConfig parse(String api, AIResponse response) {
            Intrinsics.checkNotNullParameter(api, "api");
            Intrinsics.checkNotNullParameter(response, "response");
            String string = response.getBody().getString("ai_config_json", "");
            // A missing and an empty value both log a warning and return null, so callers must
            // handle null.
            if (string == null || string.length() == 0) {
                Logger.warn(AIConfig.TAG, "parse " + api + " empty!");
                return null;
            }
            return fromJson(string);
        }

        public final AIConfig fromJson(String json) {
            Intrinsics.checkNotNullParameter(json, "json");
            // Gson type token subclass describing AIConfig
            java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<AIConfig>() {}.getType();
            Intrinsics.checkNotNullExpressionValue(type, "getType(...)");
            AIConfig config = (AIConfig) JsonUtil.fromJson(json, type);
            // When deserialization yields null, nothing is recorded and null is passed on to the
            // caller.
            if (config != null) {
                config.setJsonSource(json);
            }
            return config;
        }
    }

    public static void getCode$annotations() {
    }

    public final String getApi() {
        return this.api;
    }

    public final String getCode() {
        return this.code;
    }

    public final boolean getDisabled() {
        return this.disabled;
    }

    public final java.util.List<String> getFilter() {
        return this.filter;
    }

    public final String getJsonSource() {
        return this.jsonSource;
    }

    public final java.util.List<AILibrary> getLibraries() {
        return this.libraries;
    }

    public final java.util.List<AIModel> getModels() {
        return this.models;
    }

    public final String getName() {
        return this.name;
    }

    public final JSONObject getParams() throws JSONException {
        // The stored text is parsed again on every call, so changes to the returned object are not
        // kept. If jsonSource is not valid JSON, the constructor throws JSONException.
        JSONObject json = new JSONObject(this.jsonSource);
        JSONObject params = json.optJSONObject("params");
        // optJSONObject gives null when the key is missing or is not an object; both cases return
        // a fresh empty object, never null.
        return params == null ? new JSONObject() : params;
    }

    public final String getParent() {
        return this.parent;
    }

    public final AIPlugin getPlugin() {
        return this.plugin;
    }

    public final int getType() {
        return this.type;
    }

    public final long getVersion() {
        return this.version;
    }

    public final String identifier() {
        // For example, name "ocr" with version 3 gives "ocr:3".
        return this.name + ':' + this.version;
    }

    public final boolean isAtom() {
        AIPlugin plugin = this.plugin;
        String id = plugin != null ? plugin.getId() : null;
        // True only when a plugin is set and its id is non-null and non-empty.
        return !(id == null || id.length() == 0);
    }

    public final boolean isFilter() {
        return !this.filter.isEmpty();
    }

    public final boolean isLLM() {
        return this.isLLM;
    }

    public final boolean match(AIConfig config) {
        // identifier() never returns null, so a null argument always gives false. Two configs
        // match when name and version agree, even if api, models or other fields differ.
        return Intrinsics.areEqual(identifier(), config != null ? config.identifier() : null);
    }

    public final void setApi(String api) {
        Intrinsics.checkNotNullParameter(api, "<set-?>");
        this.api = api;
    }

    public final void setCode(String code) {
        Intrinsics.checkNotNullParameter(code, "<set-?>");
        this.code = code;
    }

    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public final void setFilter(java.util.List<String> filter) {
        Intrinsics.checkNotNullParameter(filter, "<set-?>");
        this.filter = filter;
    }

    public final void setJsonSource(String jsonSource) {
        Intrinsics.checkNotNullParameter(jsonSource, "<set-?>");
        this.jsonSource = jsonSource;
    }

    public final void setLLM(boolean isLLM) {
        this.isLLM = isLLM;
    }

    public final void setLibraries(java.util.List<AILibrary> libraries) {
        Intrinsics.checkNotNullParameter(libraries, "<set-?>");
        this.libraries = libraries;
    }

    public final void setModels(java.util.List<AIModel> models) {
        Intrinsics.checkNotNullParameter(models, "<set-?>");
        this.models = models;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setParent(String parent) {
        this.parent = parent;
    }

    public final void setPlugin(AIPlugin plugin) {
        this.plugin = plugin;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setVersion(long version) {
        this.version = version;
    }

    public String toString() {
        return "AI(" + this.api + ", " + this.name + ", " + this.version + ", " + this.disabled + ')';
    }

    /**
     * A static entry point so Java code can call AIConfig.fromJson without going through
     * Companion.
     */
    public static final AIConfig fromJson(String json) {
        return Companion.fromJson(json);
    }

    public static final AIConfig parse(String api, AIResponse response) {
        return Companion.parse(api, response);
    }
}
