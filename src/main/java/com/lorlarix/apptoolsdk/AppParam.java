/*
 * Immutable definition of one tool input: a name, a type string, a description, a required flag
 * and optional allowed values. The constructor is private, so instances come only from the static
 * factories. Each kind has a two-argument form that makes the parameter optional and a form that
 * takes the required flag explicitly. The enum factories produce "string" parameters that carry a
 * value list.
 */
package com.lorlarix.apptoolsdk;

import java.util.List;

/**
 * 工具参数定义，描述 Tool 接受的输入参数。
 *
 * <p>提供静态工厂方法按类型创建参数，支持枚举约束：
 * <pre>{@code
 * AppParam.string("title", "日程标题", true),
 * AppParam.ofEnum("action", "操作类型", Arrays.asList("start", "stop"))
 * }</pre>
 *
 * @see AppTool
 */
public class AppParam {

    private final String name;
    /**
     * Only "string", "boolean", "integer" or "number" are produced by the factories here.
     */
    private final String type;
    private final String description;
    private final boolean required;
    /**
     * Null for every factory except ofEnum, which stores the caller's list as given without
     * copying it.
     */
    private final List<String> enumValues;

    private AppParam(String name, String type, String description, boolean required,
                  List<String> enumValues) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.required = required;
        this.enumValues = enumValues;
    }

    /** 创建布尔类型参数 */
    public static AppParam bool(String name, String description) {
        return new AppParam(name, "boolean", description, false, null);
    }

    /** 创建布尔类型参数 */
    public static AppParam bool(String name, String description, boolean required) {
        return new AppParam(name, "boolean", description, required, null);
    }

    /** 创建整数参数 */
    public static AppParam integer(String name, String description) {
        return new AppParam(name, "integer", description, false, null);
    }

    /** 创建整数参数 */
    public static AppParam integer(String name, String description, boolean required) {
        return new AppParam(name, "integer", description, required, null);
    }

    /** 创建数字参数 */
    public static AppParam number(String name, String description) {
        return new AppParam(name, "number", description, false, null);
    }

    /** 创建数字参数 */
    public static AppParam number(String name, String description, boolean required) {
        return new AppParam(name, "number", description, required, null);
    }

    /** 创建枚举参数 */
    public static AppParam ofEnum(String name, String description, List<String> enumValues) {
        // Enum parameters carry the type "string"; only the value list separates them from plain
        // strings, and this form makes the parameter optional.
        return new AppParam(name, "string", description, false, enumValues);
    }

    /** 创建枚举参数 */
    public static AppParam ofEnum(String name, String description, List<String> enumValues, boolean required) {
        return new AppParam(name, "string", description, required, enumValues);
    }

    /** 创建字符串类型参数 */
    public static AppParam string(String name, String description) {
        return new AppParam(name, "string", description, false, null);
    }

    /** 创建字符串类型参数 */
    public static AppParam string(String name, String description, boolean required) {
        return new AppParam(name, "string", description, required, null);
    }

    /** 返回参数说明 */
    public String getDescription() { return description; }

    /** 返回枚举可选值列表 */
    public List<String> getEnumValues() { return enumValues; }

    /** 返回参数名 */
    public String getName() { return name; }

    /** 返回参数类型（"string"/"boolean"/"integer"/"number"） */
    public String getType() { return type; }

    /** 是否必填 */
    public boolean isRequired() { return required; }
}
