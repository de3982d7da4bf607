/*
 * Small working replacement for dhroid's InjectView: binds a field to the view with this id.
 * click and longClick name (View) methods of the target; inView names the field holding the
 * parent view to search in.
 */
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int id();

    String click() default "";

    String longClick() default "";

    String inView() default "";
}
