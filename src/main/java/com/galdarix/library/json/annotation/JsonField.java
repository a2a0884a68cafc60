/*
 * Runtime field annotation naming the JSON key; JsonHelper reads it only when JsonKey gives no
 * non-empty name.
 */
package com.galdarix.library.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Second name for {@link JsonKey}: maps a field to its JSON key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
    String name() default "";
}
