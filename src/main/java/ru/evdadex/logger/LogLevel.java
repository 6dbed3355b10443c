/*
 * A runtime-retained annotation on a class or method that sets the minimum level Logger lets
 * through for calls made from there. It defaults to DEBUG, which admits every level.
 */
package ru.evdadex.logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface LogLevel {

    int value() default LogEvent.Level.DEBUG;

}
