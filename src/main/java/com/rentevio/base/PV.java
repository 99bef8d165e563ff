/*
 * Declares a type-level annotation kept at runtime, so reflection can read its required value and
 * three optional parameters, which default to empty strings.
 */
package com.rentevio.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PV {
    String value();
    String param1() default "";
    String param2() default "";
    String param3() default "";
}
