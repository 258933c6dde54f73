// Stand-in for the host app's plugin annotation (com.lantalio.hy, the maker's): the handler names a plugin serves.
package com.lantalio.hy.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PluginAnnotation {
    /**
     * Handler names separated by '|', e.g. "insur.a|insur.b".
     */
    String name();
}
