/*
 * Small working replacement for dhroid's InjectResource: fills a String field from a string
 * resource or an Integer field from a color resource.
 */
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectResource {
    int string() default 0;

    int color() default 0;
}
