/*
 * Binds a reflected method to the object it runs on and reads its IstFile, IstAsyn and IstBody
 * annotations once, at construction. The accessors return those cached values, and exec invokes
 * the method on the stored object.
 */
package tech.ixnolio.ist;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tech.ixnolio.ist.annotation.IstAsyn;
import tech.ixnolio.ist.annotation.IstBody;
import tech.ixnolio.ist.annotation.IstBodyType;
import tech.ixnolio.ist.annotation.IstFile;

/**
 * 业务方法实例,持有方法、所属对象及方法上的注解信息
 */
public class IceInst {

   final Method m;
   final Object obj;
   final IstFile istFile;
   final boolean haveFile;
   final boolean asyn;
   final IstBodyType bodyType;

   public IceInst(Method m, Object obj) {
      this.m = m;
      this.obj = obj;
      this.istFile = m.getAnnotation(IstFile.class);
      this.haveFile = this.istFile != null;

      IstAsyn asynAnno = m.getAnnotation(IstAsyn.class);
      // Async is true only when IstAsyn is present and its value is true.
      this.asyn = asynAnno != null && asynAnno.value();

      IstBody bodyAnno = m.getAnnotation(IstBody.class);
      if (bodyAnno == null) {
         bodyType = null;
      } else {
         bodyType = bodyAnno.value();
      }
   }

   public boolean isAsyn() {
      return this.asyn;
   }

   public boolean haveFile() {
      return this.haveFile;
   }

   public IstFile getIstFile() {
      return this.istFile;
   }

   public Object exec(Object... args)
      throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
      // Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
      return m.invoke(obj, args);
   }

   public IstBodyType bodyType() {
      return this.bodyType;
   }
}
