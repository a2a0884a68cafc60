/*
 * Single-method mapping from a source value to a target value.
 */
package com.galdarix.library.common.util;

public interface Converter<FS, FT> {
    FT transform(FS source);
}
