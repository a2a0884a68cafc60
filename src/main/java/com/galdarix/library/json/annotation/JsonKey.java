/*
 * Runtime field annotation read by JsonHelper: a non-empty name sets the key, and serialize
 * affects only writing, never reading.
 */
package com.galdarix.library.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to its JSON key; {@code serialize = false} keeps the field out of the JSON that
 * {@link com.galdarix.library.json.JsonHelper} writes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonKey {
    /**
     * Empty means the field's own name.
     */
    String name() default "";

    boolean serialize() default true;
}
