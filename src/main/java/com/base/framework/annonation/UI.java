/*
 * Class annotation read by reflection in the onCreate of BaseActivity and BaseFragment; value is
 * the required layout id, and the other elements configure the status bar.
 */
package com.base.framework.annonation;

import androidx.annotation.ColorInt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface UI {
        boolean immersion() default true;
        boolean immersionDark() default true;
        @ColorInt
        int statusBarColor() default -1;
        int value();
}
