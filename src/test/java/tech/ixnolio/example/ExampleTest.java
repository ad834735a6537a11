/*
 * Starts the host once on a free port with the services of this package and checks each feature
 * over real HTTP. All tests share the static server. Each test instance has its own HttpClient
 * with a CookieManager, so session cookies persist across requests within one test method and not
 * across tests.
 */
package tech.ixnolio.example;

import static org.junit.jupiter.api.Assertions.*;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * 通过示例宿主的HTTP服务检查各项功能
 */
class ExampleTest {

   static HttpServer server;
   final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

   @BeforeAll
   static void start() throws Exception {
      // Must be set before start, which reads buzz.path while registering services.
      System.setProperty("buzz.path", "tech.ixnolio.example");
      // Port 0 lets the system choose; the chosen port is read back through getAddress().
      server = ExampleServer.start(0);
   }

   @AfterAll
   static void stop() {
      server.stop(0);
   }

   HttpResponse<String> send(String uri, String body, String... headers) throws Exception {
      HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + uri));
      if (headers.length > 0) {
         // Header names and values alternate in the varargs.
         b.headers(headers);
      }
      if (body != null) {
         // A non-null body makes the request a POST; otherwise the builder's default GET is sent.
         b.POST(HttpRequest.BodyPublishers.ofString(body));
      }
      return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
   }

   String get(String uri, String... headers) throws Exception {
      return send(uri, null, headers).body();
   }

   @Test
   void formRulesPassAndFillDefault() throws Exception {
      // vip=TRUE passes and is echoed unchanged, and the absent lang is filled with "zh".
      assertEquals("{\"name\":\"a\",\"age\":\"3\",\"vip\":\"TRUE\",\"code\":\"ABC\",\"phone\":\"1\",\"lang\":\"zh\"}",
         get("/example/form?name=a&age=3&vip=TRUE&code=ABC&phone=1"));
   }

   @Test
   void formRulesReject() throws Exception {
      assertEquals("{\"err\":1101,\"info\":\"参数【name】不能为空\"}", get("/example/form?age=3&phone=1"));
      assertEquals("{\"err\":1102,\"info\":\"年龄【age】未通过【整数】规则认证。\"}", get("/example/form?name=a&age=x"));
      // vip=yes fails the boolean rule, and code=abc fails the three-capitals rule.
      assertTrue(get("/example/form?name=a&age=3&vip=yes&phone=1").startsWith("{\"err\":1102"));
      assertTrue(get("/example/form?name=a&age=3&code=abc&phone=1").startsWith("{\"err\":1102"));
      // With neither mail nor phone, the limit rule answers 1103.
      assertTrue(get("/example/form?name=a&age=3").startsWith("{\"err\":1103"));
   }

   @Test
   void requestParameters() throws Exception {
      // The body's a=1 wins over the query's a=9, the percent-encoded x arrives decoded, and the
      // absent c falls back to "none".
      assertEquals("{\"all\":{\"a\":\"1\",\"b\":\"2\",\"x\":\"中\",\"via\":\"echo\"},\"ab\":{\"a\":\"1\",\"b\":\"2\"},"
            + "\"ac\":{\"a\":\"1\"},\"a\":\"1\",\"c\":\"none\"}",
         send("/example/echo?a=9&x=%E4%B8%AD", "a=1&b=2").body());
   }

   @Test
   void attributes() throws Exception {
      assertEquals("{\"sku\":\"A1\",\"visitor\":\"bob\",\"greet\":\"none\"}", get("/example/attr?who=bob"));
   }

   @Test
   void basicAuth() throws Exception {
      String ok = "Basic " + Base64.getEncoder().encodeToString("demo:demo-pass".getBytes());
      assertEquals("{\"info\":\"ok\"}", get("/example/auth", "Authorization", ok));
      // Without credentials the reply is 401 with a Basic challenge naming the realm.
      HttpResponse<String> none = send("/example/auth", null);
      assertEquals(401, none.statusCode());
      assertEquals("Basic Realm=\"example\"", none.headers().firstValue("www-authenticate").orElse(null));
      String bad = "Basic " + Base64.getEncoder().encodeToString("demo:wrong".getBytes());
      assertEquals(401, send("/example/auth", null, "Authorization", bad).statusCode());
   }

   @Test
   void checkAuthAcceptsOnlyTheSessionsVerifiedAuthorization() throws Exception {
      String ok = "Basic " + Base64.getEncoder().encodeToString("demo:demo-pass".getBytes());
      // No header, another credential, and even the correct one are refused until this session has
      // passed /example/auth; after that the correct one is accepted on every request.
      assertEquals(401, send("/example/check", null).statusCode());
      assertEquals(401, send("/example/check", null, "Authorization", "Basic eDp5").statusCode());
      assertEquals(401, send("/example/check", null, "Authorization", ok).statusCode());
      assertEquals(200, send("/example/auth", null, "Authorization", ok).statusCode());
      assertEquals(200, send("/example/check", null, "Authorization", ok).statusCode());
      assertEquals(200, send("/example/check", null, "Authorization", ok).statusCode());
   }

   @Test
   void loginSession() throws Exception {
      // The session cookie kept by the client lets /example/me find the user; after logout it
      // answers 1301.
      HttpResponse<String> login = send("/example/login?id=7&name=Ann&dept=ops", null);
      assertEquals("7", login.headers().firstValue("X-Usr").orElse(null));
      assertTrue(login.headers().allValues("Set-Cookie").contains("usr=7; Path=/; Max-Age=3600"));
      assertEquals("{\"id\":\"7\",\"name\":\"Ann\",\"dept\":\"ops\"}", get("/example/me"));
      get("/example/logout");
      assertEquals("{\"err\":1301,\"info\":\"未登录\"}", get("/example/me"));
   }

   @Test
   void redirectForwardAndUnknownPath() throws Exception {
      HttpResponse<String> out = send("/example/jump?to=out", null);
      assertEquals(302, out.statusCode());
      assertEquals("/example/files/a", out.headers().firstValue("Location").orElse(null));
      // The forward answers in the same response with the segments of the rewritten path.
      assertEquals("[\"a\",\"b\"]", get("/example/jump"));
      assertEquals("[\"x\",\"y\"]", get("/example/files/x/y"));
      assertEquals(404, send("/example/none", null).statusCode());
   }

   @Test
   void callAndNotice() throws Exception {
      assertEquals("{\"sum\":7}", get("/example/call?a=2&b=5&msg=yo"));
      // The notice runs on another thread, so the test polls up to 50 times at 100 ms (5 s) before
      // asserting.
      for (int i = 0; i < 50 && !"yo".equals(ExampleServer.CONTEXT.get("note")); i++) {
         Thread.sleep(100);
      }
      assertEquals("yo", ExampleServer.CONTEXT.get("note"));
   }
}
