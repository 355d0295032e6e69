package com.lorlarix.apptoolsdk;

/**
 * Tool 执行结果，包含返回文本和错误标记。
 *
 * <p>{@link AppTool#execute(ToolArgs)} 返回此类的实例。
 * 使用静态工厂方法 {@link #success(String)} 和 {@link #error(String)} 创建。
 *
 * <pre>{@code
 * // 成功
 * return AppResult.success("操作完成");
 *
 * // 失败
 * return AppResult.error("无效的参数");
 * }</pre>
 *
 * @see AppTool#execute(ToolArgs)
 */
public class AppResult {

    private final String text;
    private final boolean error;

    /**
     * Only the two factories create instances, so the error flag always matches the factory used.
     */
    private AppResult(String text, boolean error) {
        this.text = text;
        this.error = error;
    }

    /** 创建错误结果 */
    public static AppResult error(String text) {
        return new AppResult(text, true);
    }

    /** 创建成功结果 */
    public static AppResult success(String text) {
        return new AppResult(text, false);
    }

    /** 返回结果文本内容 */
    public String getText() {
        return text;
    }

    /** 是否为错误结果 */
    public boolean isError() {
        return error;
    }
}
