package tech.ixnolio.ist.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务标记
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface IstService {
    /**
     * 服务id，每个服务都有一个唯一id
     *
     * @return
     */
    String value() default "";
    /**
     * 服务描述
     *
     * @return
     */
    String desc() default "";
}
