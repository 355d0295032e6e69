package com.lorlarix.apptoolsdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 在形参上重复使用的多语言描述。
 */
@Repeatable(ParamDescriptions.class)
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface ParamDescription {

    /**
     * 描述文本。
     */
    String value();

    /**
     * 所属语言（如 zh、en）。
     */
    String locale() default "zh";
}
