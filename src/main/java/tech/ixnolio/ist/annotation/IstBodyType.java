package tech.ixnolio.ist.annotation;

/**
 * Body formats a method can declare; NONE means no body is used.
 */
public enum IstBodyType {
    form,//form表单
    JSON,//json格式数据
    XML,//xml格式数据
    NONE//不使用
}
