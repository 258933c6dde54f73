// Stand-in for the host app's view injection (com.lantalio.framework, the maker's, not to be had).
package com.lantalio.framework.utils.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

public class Injector {

    /**
     * Fills each @From field of an Activity or a View with findViewById of its id.
     */
    public static void inject(Object target) {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                From from = field.getAnnotation(From.class);
                if (from != null) {
                    View view = target instanceof Activity ? ((Activity) target).findViewById(from.value())
                            : ((View) target).findViewById(from.value());
                    try {
                        field.setAccessible(true);
                        field.set(target, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
