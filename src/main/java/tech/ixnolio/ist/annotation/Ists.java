/*
 * Runtime method annotation whose sid takes an array, written as sid = {"a", "b"}; Java also
 * accepts a single bare string for it, and desc defaults to empty.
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
public @interface Ists {
    /**
     * 所有的 sid,可以有多个
     *
     * @return
     */
    String[] sid();

    /**
     * 描述
     *
     * @return
     */
    String desc() default "";
}
