package com.lorlarix.apptoolsdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可选：为 {@link Tool} 方法添加模型可读的参数说明。
 *
 * <p>示例：</p>
 * <pre>{@code
 * @Tool(name = "stock_price", description = "获取股票价格")
 * @ToolDescription(value = "获取股票价格", locale = "zh")
 * public String getStockPrice(
 *         @Param(name = "code", description = "股票代码，如 000001.SZ", required = true) String code,
 *         @Param(name = "market", description = "市场，如 A股/港股/美股") String market) {
 *     return "{\"price\":123}";
 * }
 * }</pre>
 *
 * <p>说明：</p>
 * <ul>
 *   <li>{@link #required()} 为必填标记</li>
 *   <li>多语言描述可搭配 {@link ParamDescription}</li>
 *   <li>与 {@link Tool} 一致，使用 {@link java.lang.annotation.RetentionPolicy#CLASS}</li>
 * </ul>
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface Param {

    /**
     * 参数名。
     */
    String name();

    /**
     * 参数描述，建议写清楚用途、取值范围或默认行为。
     */
    String description() default "";

    /**
     * 是否必填。
     */
    boolean required() default false;
}
