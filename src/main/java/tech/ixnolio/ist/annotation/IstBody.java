/*
 * Runtime method annotation that picks one IstBodyType constant.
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
public @interface IstBody {
    // If no value is given, the annotated method reads as form; NONE must be chosen explicitly.
    IstBodyType value() default IstBodyType.form;
}
