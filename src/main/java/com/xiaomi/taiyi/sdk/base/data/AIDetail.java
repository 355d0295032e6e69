/*
 * Holds one parsed AI capability: the requested api, the name and config matched to it, every
 * config and resource from the response, the raw result package, an error code, an allow-internal
 * flag and optional service info. The parse method builds it from an AIResponse body by decoding
 * JSON config and resource lists. The fill method writes the same lists and flag back into an
 * AIBody under the keys parse reads. The isLLM and type methods compute from the config map on
 * first use and keep their answers in lazily filled fields.
 */
package com.xiaomi.taiyi.sdk.base.data;

import kotlin.jvm.internal.Intrinsics;

import com.xiaomi.taiyi.sdk.transfer.data.AIBody;
import com.xiaomi.taiyi.sdk.transfer.data.AIPackage;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * AI详情
 *
 * @param api    数据请求 api
 * @param name   数据名
 * @param config 当前数据信息
 */
public final class AIDetail {
    private static final String TAG = "AIDetail";

    private final String api;
    private final String name;
    private final AIConfig config;

    /**
     * Raw response body; the size and download getters read keys from it and return 0 while it is
     * null.
     */
    private AIPackage result;
    private int code;

    /**
     * Null until isLLM first runs, then holds its answer for later calls.
     */
    private Boolean isLLMInner;
    /**
     * Null until type caches a result; an all-type-0 map is never cached, so that case is
     * recounted on each call.
     */
    private Integer typeInner;

    /**
     * Keyed by config name when built by parse, which is what findByName relies on.
     */
    private HashMap<String, AIConfig> configs = new HashMap<>();
    /**
     * Keyed by resource id when built by parse.
     */
    private HashMap<String, AIResource> resources = new HashMap<>();
    private boolean allowInternal;
    private ServiceInfo service;

    public AIDetail(String api, String name, AIConfig config) {
        this.api = api;
        this.name = name;
        this.config = config;
    }

    public final String getApi() {
        return this.api;
    }

    public final String getName() {
        return this.name;
    }

    public final long downloadSize() {
        AIPackage result = this.result;
        if (result == null) {
            return 0;
        }
        return result.getLong("download_size", 0L);
    }

    /**
     * Returns 0 when there is no result or the primary config is disabled, so needDownload is
     * false in both cases whatever the package says.
     */
    public final int downloadType() {
        AIPackage result = this.result;
        if (result == null) {
            return 0;
        }
        return isSupport() ? result.getInt("download_type", 0) : 0;
    }

    /**
     * Serializes each config and resource back to its original JSON source, in the map's iteration
     * order, and copies the code and allow-internal flag. Service fields are added only when a
     * ServiceInfo was set.
     */
    public final void fill(AIBody body) {
        Intrinsics.checkNotNullParameter(body, "body");
        ArrayList<String> configJsonList = new ArrayList<String>();
        Iterable<AIConfig> iterable = this.configs.values();
        Intrinsics.checkNotNullExpressionValue(iterable, "<get-values>(...)");
        for (AIConfig config : iterable) {
            configJsonList.add(config.getJsonSource());
        }
        body.putStringArrayList("ai_config_json_list", configJsonList);
        ArrayList<String> resJsonList = new ArrayList<String>();
        Iterable<AIResource> resourceIterable = this.resources.values();
        Intrinsics.checkNotNullExpressionValue(resourceIterable, "<get-values>(...)");
        for (AIResource resource : resourceIterable) {
            resJsonList.add(resource.getJsonSource());
        }
        body.putStringArrayList("ai_resource_json_list", resJsonList);
        body.setErrorCode(this.code);
        body.putBoolean("allow_internal", this.allowInternal);
        ServiceInfo serviceInfo = this.service;
        if (serviceInfo != null) {
            serviceInfo.fill(body);
        }
    }

    /**
     * True as soon as any config reports isLLM; the answer, true or false, is stored so the
     * configs are scanned only once.
     */
    public final boolean isLLM() {
        Boolean isLLM = this.isLLMInner;
        if (isLLM != null) {
            Intrinsics.checkNotNull(isLLM);
            return isLLM;
        }
        Iterable<AIConfig> iterable = this.configs.values();
        Intrinsics.checkNotNullExpressionValue(iterable, "<get-values>(...)");
        for (AIConfig config : iterable) {
            if (config.isLLM()) {
                this.isLLMInner = true;
                return true;
            }
        }
        this.isLLMInner = false;
        return false;
    }

    public final HashMap<String, AIConfig> getConfigs() {
        return this.configs;
    }

    public final HashMap<String, AIResource> getResources() {
        return this.resources;
    }

    public final boolean getAllowInternal() {
        return this.allowInternal;
    }

    public final AIConfig getConfig() {
        return this.config;
    }

    public final AIPackage getResult() {
        return this.result;
    }

    public final int getCode() {
        return this.code;
    }
    public final ServiceInfo getService() {
        return this.service;
    }
    public final boolean isSupport(){
        return !this.config.getDisabled();
    }

    /**
     * Usable only when the primary config is not disabled and the response code is 0.
     */
    public final boolean isAvailable() {
        return isSupport() && (this.code == 0);
    }

    public final boolean needDownload() {
        return downloadType() != 0;
    }

    public final long localSize() {
        AIPackage result = this.result;
        if (result == null) {
            return 0;
        }
        return result.getLong("local_size", 0L);
    }

    /**
     * Checks the detail's own api first, then returns the first config whose api equals findApi,
     * or null if none does. HashMap order is unspecified, so with several matching configs the one
     * returned is not fixed.
     */
    public final AIConfig findByApi(String findApi) {
        Intrinsics.checkNotNullParameter(findApi, "findApi");
        if (Intrinsics.areEqual(findApi, this.api)) {
            return this.config;
        }
        Iterable<AIConfig> iterable = this.configs.values();
        Intrinsics.checkNotNullExpressionValue(iterable, "<get-values>(...)");
        final Iterator<AIConfig> it = iterable.iterator();
        while (true) {
            Object element;
            if (it.hasNext()) {
                element = it.next();
                // Skips non-matching configs; falling out of the loop sets element to null so the
                // method returns null.
                if (!Intrinsics.areEqual(((AIConfig) element).getApi(), findApi)) {
                    continue;
                }
            } else {
                element = null;
            }
            return (AIConfig) element;
        }
    }

    /**
     * The detail's own name maps to the primary config; any other name is a direct map lookup and
     * returns null when absent.
     */
    public final AIConfig findByName(String findName) {
        Intrinsics.checkNotNullParameter(findName, "findName");
        if (Intrinsics.areEqual(findName, this.name)) {
            return this.config;
        }
        return this.configs.get(findName);
    }

    public final void setAllowInternal(boolean allowInternal) {
        this.allowInternal = allowInternal;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setConfigs(HashMap<String, AIConfig> configs) {
        Intrinsics.checkNotNullParameter(configs, "<set-?>");
        this.configs = configs;
    }

    public final void setResources(HashMap<String, AIResource> resources) {
        Intrinsics.checkNotNullParameter(resources, "<set-?>");
        this.resources = resources;
    }

    public final void setResult(AIPackage result) {
        this.result = result;
    }

    public final void setService(ServiceInfo service) {
        this.service = service;
    }

    /**
     * @return -1 无配置，0 所有配置类型为 0，1 所有配置类型为 1，其余为 2
     */
    public final int type() {
        Integer type = this.typeInner;
        if (type != null) {
            Intrinsics.checkNotNull(type);
            return type;
        }
        // An empty map yields -1 and caches it.
        int size = this.configs.size();
        if (size == 0) {
            this.typeInner = -1;
            return -1;
        }
        int downloadedCount = 0;
        int downloadingCount = 0;
        Iterator<AIConfig> iterator = configs.values().iterator();
        while (iterator.hasNext()) {
            AIConfig config = iterator.next();
            Intrinsics.checkNotNullExpressionValue(config, "next(...)");
            AIConfig item = config;
            // Types other than 0 and 1 count toward neither total, so any such config leads to 2.
            if (item.getType() == 0) {
                downloadedCount++;
            } else if (item.getType() == 1) {
                downloadingCount++;
            }
        }
        // 全部为类型 0 时直接返回，不缓存
        if (downloadedCount == size) {
            return 0;
        }
        // Example: types 1,1 give downloadingCount 2 equal to size 2, so 1; types 0,0,1 give
        // counts 2 and 1 against size 3, so 2.
        int computed = 1;
        if (downloadingCount != size) {
            computed = 2;
        }
        this.typeInner = computed;
        return computed;
    }

    public final long totalSize() {
        AIPackage result = this.result;
        if (result == null) {
            return 0;
        }
        return result.getLong("total_size", 0L);
    }

    @Override
    public String toString() {
        String api = this.api;
        String name = this.name;
        // Resources, result and service are left out of the text.
        return "AIDetail(" + api + ", " + name + ", " + configs + ", " + allowInternal + ", " + code + ")";
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Returns null when the body has no config JSON or when no parsed config matches the
         * requested api; otherwise every setter is applied before returning.
         */
        public final AIDetail parse(String api, AIResponse response) {
            Intrinsics.checkNotNullParameter(api, "api");
            Intrinsics.checkNotNullParameter(response, "response");
            AIPackage fillAiPackage = response.getBody();
            final ArrayList<String> configJsonList = fillAiPackage.getStringArrayList("ai_config_json_list", new ArrayList<>());
            final ArrayList<String> resJsonList = fillAiPackage.getStringArrayList("ai_resource_json_list", new ArrayList<>());
            if (configJsonList != null && !configJsonList.isEmpty()) {
                HashMap<String, AIConfig> configs = new HashMap();
                HashMap<String, AIResource> resources = new HashMap();
                String currApi = "";
                // Entries whose JSON fails to decode are skipped; a later config with the same
                // name replaces the earlier one, and the last config whose api equals the
                // requested api decides the detail's name.
                for (String json : configJsonList) {
                    AIConfig config = AIConfig.Companion.fromJson(json);
                    if (config != null) {
                        configs.put(config.getName(), config);
                        if (Intrinsics.areEqual(config.getApi(), api)) {
                            currApi = config.getName();
                        }
                    }
                }
                if (resJsonList != null) {
                    // Resources are keyed by id, so a duplicate id keeps only the last one parsed.
                    for (String json : resJsonList) {
                        AIResource resource = AIResource.Companion.fromJson(json);
                        if (resource != null) {
                            resources.put(resource.getId(), resource);
                        }
                    }
                }
                // The primary config is looked up by the matched name.
                AIConfig config = configs.get(currApi);
                if (config == null) {
                    Logger.error(TAG, "parse " + api + " no config for " + currApi);
                    return null;
                }
                AIDetail detail = new AIDetail(api, currApi, config);
                detail.setResult(fillAiPackage);
                detail.setCode(response.getCode());
                detail.setConfigs(configs);
                detail.setResources(resources);
                detail.setAllowInternal(fillAiPackage.getBoolean("allow_internal", false));
                detail.setService(ServiceInfo.Companion.parse(response));
                Logger.debug(TAG, "parse " + api + ". " + detail);
                return detail;
            }
            Logger.error(TAG, "parse " + api + " data empty! configs = " + configJsonList);
            return null;
        }
    }

    /**
     * Single shared instance used by the static parse below.
     */
    public static final Companion Companion = new Companion();

    public static final AIDetail parse(String api, AIResponse response) {
        return AIDetail.Companion.parse(api, response);
    }

}
