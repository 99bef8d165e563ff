/*
 * Runtime-retained class annotation holding toolbar title, text colour, background and back-button
 * settings; each element defaults to empty or zero, and needBack defaults to false.
 */
package com.base.framework.annonation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ToolBar {


    String title() default "";

    int txtColor() default 0;

    int bg() default 0;

    boolean needBack() default false;

    int backIcon() default 0;

    String backValue() default "";
}
