/*
 * Small working replacement for dhroid's InjectExtra: fills a String, Integer, Long or Boolean
 * field from the activity's Intent extra name, or from def when the extra is absent.
 */
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectExtra {
    String name();

    String def() default "";
}
