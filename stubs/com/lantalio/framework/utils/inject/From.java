// Stand-in for the host app's view injection (com.lantalio.framework, the maker's, not to be had).
package com.lantalio.framework.utils.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface From {
    /**
     * The view id.
     */
    int value();
}
