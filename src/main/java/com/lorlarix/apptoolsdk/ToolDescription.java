package com.lorlarix.apptoolsdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可重复标注的多语言描述，用于描述 {@link Tool} 方法。
 *
 * <p>使用示例：</p>
 * <pre>{@code
 * @Tool(name = "weather", description = "查询天气")
 * @ToolDescription(value = "获取指定城市的天气预报", locale = "zh")
 * @ToolDescription(value = "Get weather data for the given city", locale = "en")
 * public String getWeather(@Param(name = "city", required = true) String city) {
 *     ...
 * }
 * }</pre>
 */
@Repeatable(ToolDescriptions.class)
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ToolDescription {

    /**
     * 描述文本。
     */
    String value();

    /**
     * 语言标记，未提供时默认 zh。
     */
    String locale() default "zh";
}
