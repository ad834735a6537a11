/*
 * Method annotation kept at runtime so reflection can read it; sid has no default and must always
 * be given, while desc defaults to empty.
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
public @interface Ist {
    /**
     * 接口sid
     *
     * @return
     */
    String sid();

    /**
     * 接口描述
     *
     * @return
     */
    String desc() default "";
}
