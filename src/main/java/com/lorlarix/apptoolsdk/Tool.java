package com.lorlarix.apptoolsdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 将方法标记为可被 OSbot 调用的工具。
 *
 * <p>示例：
 * <pre>
 * public class FakeApp {
 *     &#64;Tool(name = "fake_hi", description = "简单问候")
 *     public String sayHi() {
 *         return "{\"ok\":true,\"msg\":\"Hi from FakeApp\"}";
 *     }
 * }
 * </pre>
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Tool {

    /**
     * 工具名称。
     */
    String name();
    /**
     * 工具描述，可用于提供给模型的提示。
     */
    String description() default "";
}
