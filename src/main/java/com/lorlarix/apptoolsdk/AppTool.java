package com.lorlarix.apptoolsdk;

import java.util.Collections;
import java.util.List;

/**
 * 定义一个可调用的工具（Tool）。
 *
 * <p>每个 Tool 包含名称、描述、参数列表和执行函数。
 *
 * <p>参数列表为可选，不传参数时工具不需要输入。
 *
 * <pre>{@code
 * // 无参数的工具
 * tools.add(new AppTool("获取电量", "查询当前电池电量") {
 *     @Override
 *     public AppResult execute(ToolArgs args) {
 *         return AppResult.success("电量: 85%");
 *     }
 * });
 *
 * // 带参数的工具
 * tools.add(new AppTool("创建日程", "创建一个日程事件",
 *     Arrays.asList(AppParam.string("title", "日程标题", true))) {
 *     @Override
 *     public AppResult execute(ToolArgs args) {
 *         String title = args.string("title");
 *         return AppResult.success("已创建: " + title);
 *     }
 * });
 * }</pre>
 *
 * @see AppParam
 * @see ToolArgs
 * @see AppResult
 */
public abstract class AppTool {

    private final String name;
    private final String description;
    private final List<AppParam> parameters;

    protected AppTool(String name, String description) {
        this(name, description, Collections.<AppParam>emptyList());
    }

    protected AppTool(String name, String description, List<AppParam> parameters) {
        this.name = name;
        this.description = description;
        // A null list is replaced with an empty one, so getParameters never returns null.
        this.parameters = parameters != null ? parameters : Collections.<AppParam>emptyList();
    }

    /**
     * 返回工具描述。
     */
    public String getDescription() {
        return description;
    }

    /**
     * 返回工具名称。
     *
     * <p>用于标识和区分 Tool，建议使用简洁的动词短语（如"读取通讯录"、"获取电量"）。
     */
    public String getName() {
        return name;
    }

    /**
     * 返回参数定义列表。
     *
     * <p>参数列表为空表示工具不需要输入。
     */
    public List<AppParam> getParameters() {
        // The list is returned as passed, without a copy, so the caller's list is shared.
        return parameters;
    }

    /**
     * 执行 Tool。
     *
     * <p>{@code args} 包含传入的参数值，可通过
     * {@link ToolArgs#string(String)} 等方法获取。
     *
     * @param args 输入参数
     * @return 返回执行结果，失败时通过 {@link AppResult#error(String)} 返回
     */
    public abstract AppResult execute(ToolArgs args);
}
