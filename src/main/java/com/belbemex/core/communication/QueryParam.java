/*
 * A field marker kept at runtime and read by ReflectiveApiTask; an empty value means the field's
 * own name is used.
 */
package com.belbemex.core.communication;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface QueryParam {
    String value() default "";
}
