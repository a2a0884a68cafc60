// Stand-in for the Weex plugin annotation @WeexModule (the Weex SDK is not served): names a module class for registration.
package com.alibaba.weex.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WeexModule {
    String name();
}
