/*
 * Runtime method annotation describing one file field: name is required and has no default, path
 * defaults to a single slash, and desc defaults to empty.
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
public @interface IstFile {
    /**
     * 字段名称
     *
     * @return
     */
    String name();

    /**
     * 文件上传路径
     *
     * @return
     */
    String path() default "/";
    /**
     * 接口描述
     *
     * @return
     */
    String desc() default "";
}
