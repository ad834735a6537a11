package tech.ixnolio.ist;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 业务方法的包装函数
 */
public interface IPack {

   /**
    * 将业务方法包装后放入业务方法Map中
    *
    * @param m 业务类的方法
    * @param ists 存放业务方法的map
    * @param obj 业务类的实例对象
    */
   void run(Method m, Map<String, IceInst> ists, Object obj);
}
