/*
 * Runtime method annotation that holds a single boolean flag.
 */
package tech.ixnolio.ist.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface IstAsyn {
    // Writing the bare annotation with no argument yields true, so false must be stated
    // explicitly.
    boolean value() default true;
}
