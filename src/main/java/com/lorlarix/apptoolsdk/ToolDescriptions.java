/*
 * Container that lets ToolDescription repeat on one method; the compiler gathers the repeats into
 * value().
 */
package com.lorlarix.apptoolsdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link ToolDescription} 的容器注解，便于 Java 编译期支持重复注解。
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ToolDescriptions {
    ToolDescription[] value();
}
