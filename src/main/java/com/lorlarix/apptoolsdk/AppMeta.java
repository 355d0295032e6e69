/*
 * Immutable description of an app: display name, locale, context text, tool categories, tag and
 * target package. It is assembled through Builder and serialized by toJson into a JSON object
 * string. The Builder replaces null strings with "" and a null list with an empty one. toJson
 * relies on that when it omits every empty value.
 */
package com.lorlarix.apptoolsdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App 层上下文元数据，描述当前 App 的基本信息。
 *
 * <p>使用建造者模式构建，支持 App 名称、语言、上下文描述、工具分类、标签和目标包名等字段。
 */
public final class AppMeta {

    private final String appName;
    private final String locale;
    private final String context;
    /**
     * An unmodifiable copy of the builder's list, so later changes to the builder or to the
     * caller's list do not reach this instance.
     */
    private final List<String> tools;
    private final String tag;
    private final String targetPackage;

    /** 返回 App 显示名称 */
    public String getAppName() { return appName; }

    /** 返回 App 语言标识 */
    public String getLocale() { return locale; }

    /** 返回 App 使用环境/上下文描述 */
    public String getContext() { return context; }

    /** 返回 Tool 分类列表 */
    public List<String> getTools() { return tools; }

    /** 返回 App 应用领域标签 */
    public String getTag() { return tag; }

    /** 返回要操作的目标应用包名 */
    public String getTargetPackage() { return targetPackage; }

    /**
     * 序列化为 JSON 字符串。
     *
     * @return 包含非空字段的 JSON 字符串
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // Each empty field is left out, so setting only appName gives {"appName":"..."}.
            if (!appName.isEmpty()) {
                json.put("appName", appName);
            }
            if (!locale.isEmpty()) {
                json.put("locale", locale);
            }
            if (!context.isEmpty()) {
                json.put("context", context);
            }
            if (!tools.isEmpty()) {
                JSONArray toolsArray = new JSONArray();
                for (String t : tools) {
                    toolsArray.put(t);
                }
                json.put("tools", toolsArray);
            }
            if (!tag.isEmpty()) {
                json.put("tag", tag);
            }
            if (!targetPackage.isEmpty()) {
                json.put("targetPackage", targetPackage);
            }
            return json.toString();
        } catch (JSONException e) {
            // If put raises JSONException, an empty object string is returned instead of throwing.
            return "{}";
        }
    }

    private AppMeta(Builder builder) {
        this.appName = builder.appName;
        this.locale = builder.locale;
        this.context = builder.context;
        // Copied at build time, so the same Builder can be changed and built again without
        // affecting earlier instances.
        this.tools = Collections.unmodifiableList(new ArrayList<>(builder.tools));
        this.tag = builder.tag;
        this.targetPackage = builder.targetPackage;
    }

    /**
     * {@link AppMeta} 的建造者，用于流式构建对象。
     *
     * <p>示例：
     * <pre>{@code
     * AppMeta meta = new AppMeta.Builder()
     *     .appName("日历")
     *     .tag("媒体与多媒体")
     *     .tools("日程管理", "提醒")
     *     .context("日历应用，支持日程安排")
     *     .build();
     * }</pre>
     *
     * @see AppMeta
     */
    public static class Builder {
        private String appName = "";
        private String locale = "";
        private String context = "";
        /**
         * The tools overloads replace this list rather than appending to it.
         */
        private List<String> tools = new ArrayList<>();
        private String tag = "";
        private String targetPackage = "";


        /** 指定要操作的目标应用包名 */
        public Builder targetPackage(String targetPackage) {
            this.targetPackage = targetPackage != null ? targetPackage : "";
            return this;
        }

        /** 设置 App 显示名称 */
        public Builder appName(String name) {
            this.appName = name != null ? name : "";
            return this;
        }

        /** 设置语言/地区标识 */
        public Builder locale(String locale) {
            this.locale = locale != null ? locale : "";
            return this;
        }

        /** 设置 App 上下文描述 */
        public Builder context(String context) {
            this.context = context != null ? context : "";
            return this;
        }

        /** 设置 Tool 分类列表（覆盖已有内容） */
        public Builder tools(List<String> tools) {
            // Copies the caller's list, so later changes to it do not reach the builder.
            this.tools = tools != null ? new ArrayList<>(tools) : new ArrayList<>();
            return this;
        }

        /** 设置 Tool 分类列表（覆盖已有内容） */
        public Builder tools(String... tools) {
            // Copies the varargs into a new mutable list, so later writes to the caller's array
            // are not seen.
            this.tools = new ArrayList<>(Arrays.asList(tools));
            return this;
        }

        /** 设置 App 应用领域标签 */
        public Builder tag(String tag) {
            this.tag = tag != null ? tag : "";
            return this;
        }

        /** 构建并返回不可变的 {@link AppMeta} 实例 */
        public AppMeta build() {
            return new AppMeta(this);
        }
    }
}
