/*
 * Service class scanned by the registration tests: plain, multi-path, wildcard and nested-wildcard
 * methods carry the standard annotations, while Marked carries only Mark. Mark is retained at
 * runtime so a custom marker scan can see it through reflection.
 */
package tech.ixnolio.ist.svc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tech.ixnolio.ist.annotation.Ist;
import tech.ixnolio.ist.annotation.IstAsyn;
import tech.ixnolio.ist.annotation.IstBody;
import tech.ixnolio.ist.annotation.IstBodyType;
import tech.ixnolio.ist.annotation.IstFile;
import tech.ixnolio.ist.annotation.IstService;
import tech.ixnolio.ist.annotation.Ists;

/**
 * 注册与调用测试用的业务类
 */
@IstService
public class DemoService {

   @Ist(sid = "/demo/hi")
   public String hi(String who) {
      return "hi " + who;
   }

   @Ists(sid = {"/demo/a", "/demo/b"})
   @IstAsyn
   @IstFile(name = "f")
   @IstBody(IstBodyType.JSON)
   public String multi() {
      return "multi";
   }

   @Ist(sid = "/demo/files/*")
   public String files() {
      return "files";
   }

   @Ist(sid = "/demo/files/big/*")
   public String big() {
      return "big";
   }

   /**
    * 自有标记
    */
   @Retention(RetentionPolicy.RUNTIME)
   public @interface Mark {
   }

   @Mark
   public static class Marked {
      public String ping() {
         return "pong";
      }
   }
}
