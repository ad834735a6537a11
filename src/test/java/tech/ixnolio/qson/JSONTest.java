/*
 * Parses a nested document and walks it with getEx through objects, list indexes, out-of-range and
 * non-numeric indexes and a scalar. It then checks that writing it back keeps field order and that
 * empty text parses to null.
 */
package tech.ixnolio.qson;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JSONTest {

   @Test
   void parseWalkAndWrite() {
      JSONObject obj = JSON.parseObject("{\"a\":{\"b\":[{\"c\":1},\"x\"]},\"s\":\"v\"}");
      assertEquals(1, obj.getEx("a.b.0.c"));
      assertEquals("x", obj.getEx("a.b.1"));
      assertNull(obj.getEx("a.b.5"));
      assertNull(obj.getEx("a.b.k"));
      assertNull(obj.getEx("s.t"));
      assertEquals("{\"a\":{\"b\":[{\"c\":1},\"x\"]},\"s\":\"v\"}", obj.toJSONString());
      assertNull(JSON.parseObject(""));
   }
}
