/*
 * Checks registration by package: lookup and invocation of registered methods, several paths
 * sharing one IceInst, and wildcard matching. It also covers a custom marker annotation with a
 * caller-supplied registration callback and the annotation flags an IceInst reports.
 */
package tech.ixnolio.ist;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import tech.ixnolio.ist.annotation.IstBodyType;
import tech.ixnolio.ist.svc.DemoService;

class IceParseTest {

   @Test
   void registersAndFindsServices() throws Exception {
      IceParse.init("tech.ixnolio.ist.svc");
      assertEquals("hi bob", IceParse.get("/demo/hi").exec("bob"));
      // Both paths of one @Ists method map to the same IceInst.
      assertSame(IceParse.get("/demo/a"), IceParse.get("/demo/b"));
      assertEquals("files", IceParse.get("/demo/files/x/y").exec());
      assertEquals("big", IceParse.get("/demo/files/big/z").exec());
      // The wildcard needs the slash, so /demo/filesx matches nothing.
      assertNull(IceParse.get("/demo/filesx"));
      assertNull(IceParse.get("/demo/none"));
      assertTrue(IceParse.paths().containsAll(java.util.List.of("/demo/hi", "/demo/a", "/demo/b", "/demo/files/*")));

      int before = IceParse.paths().size();
      // init(null) leaves the path table unchanged.
      IceParse.init(null);
      assertEquals(before, IceParse.paths().size());
   }

   @Test
   void ownMarker() throws Exception {
      // The callback registers each method of a Mark class under '/' plus its name, in a table
      // kept apart from the default one, so /hi is not found there.
      IceParse.init(DemoService.Mark.class, "tech.ixnolio.ist.svc",
         (m, ists, obj) -> ists.put("/" + m.getName(), new IceInst(m, obj)));
      assertEquals("pong", IceParse.get(DemoService.Mark.class, "/ping").exec());
      assertTrue(IceParse.paths(DemoService.Mark.class).contains("/ping"));
      assertNull(IceParse.get(DemoService.Mark.class, "/hi"));
   }

   @Test
   void instReportsAnnotations() {
      IceParse.init("tech.ixnolio.ist.svc");
      IceInst multi = IceParse.get("/demo/a");
      assertTrue(multi.isAsyn());
      assertTrue(multi.haveFile());
      assertEquals("f", multi.getIstFile().name());
      assertEquals(IstBodyType.JSON, multi.bodyType());

      IceInst plain = IceParse.get("/demo/hi");
      assertFalse(plain.isAsyn());
      assertFalse(plain.haveFile());
      assertNull(plain.getIstFile());
      assertNull(plain.bodyType());
   }
}
