/*
 * Container that lets ParamDescription repeat on one parameter or field; the compiler gathers the
 * repeats into value().
 */
package com.lorlarix.apptoolsdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link ParamDescription} 的容器注解。
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface ParamDescriptions {
    ParamDescription[] value();
}
