/*
 * A read of a single attribute reports the error constant first and then the value as a string,
 * and both type and method carry ApiAnnotation.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

/**
 * Result of reading one device attribute: the value, or null with the error.
 */
@ApiAnnotation
public interface IuSDKReadAttributeCallback {
    @ApiAnnotation
    void onAttributeRead(uSDKErrorConst result, String value);
}
