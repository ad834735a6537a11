/*
 * Runs a small HTTP host on the JDK server that routes each request path through IceParse to a
 * registered service method. For each exchange, handle builds a Ctx holding the request, attaches
 * the session found by cookie and adds the query fields. dispatch then adds body fields according
 * to the method's declared body type and runs the method. reply finally writes the status,
 * headers, cookies and the bytes the method stored. Context attributes and sessions live in static
 * concurrent maps shared by all requests, request- and method-scope attributes live in each Ctx,
 * and forward and call reuse dispatch, so nested calls go through the same routing.
 */
package tech.ixnolio.example;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import tech.ixnolio.DefaultContext;
import tech.ixnolio.IContext;
import tech.ixnolio.bcore.sdb.ISdb;
import tech.ixnolio.cache.ICache;
import tech.ixnolio.ist.IceInst;
import tech.ixnolio.ist.IceParse;
import tech.ixnolio.ist.SignalEx;
import tech.ixnolio.ist.annotation.IstBodyType;
import tech.ixnolio.para.PError;
import tech.ixnolio.qson.JSON;
import tech.ixnolio.qson.JSONObject;
import tech.ixnolio.util.TL;

/**
 * 示例宿主:库的调用方.以JDK自带的com.sun.net.httpserver提供HTTP服务,
 * 注册{buzz.path}中的业务类,并为每个请求创建上下文交给业务方法.
 */
public class ExampleServer {

   /**
    * 会话Cookie名称
    */
   static final String SESSION_COOKIE = "IXSESSION";

   /**
    * Context作用域,整个服务共享
    */
   static final Map<String, Object> CONTEXT = new ConcurrentHashMap<>();

   /**
    * 会话表,以会话Cookie的值为键
    */
   static final Map<String, Map<String, Object>> SESSIONS = new ConcurrentHashMap<>();

   public static void main(String[] args) throws IOException {
      // With no argument the port is 8080; a non-numeric argument throws NumberFormatException
      // before anything starts.
      HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
      IceParse.paths().forEach(System.out::println);
      // The handler for INT and TERM stops the server without delay and exits the JVM.
      SignalEx.init(s -> {
         server.stop(0);
         System.exit(0);
      }).install(SignalEx.SignalType.INT).install(SignalEx.SignalType.TERM);
      System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
   }

   /**
    * 注册业务类并在127.0.0.1上启动服务
    *
    * @param port 端口,0为任一空闲端口
    * @return 已启动的服务
    */
   public static HttpServer start(int port) throws IOException {
      // Services are registered before the server starts, so the routing table is filled before
      // the first request arrives.
      IceParse.init(System.getProperty("buzz.path"));
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      // The single root context sends every path to handle; the choice of method happens in
      // dispatch.
      server.createContext("/", ExampleServer::handle);
      server.start();
      return server;
   }

   static void handle(HttpExchange ex) throws IOException {
      // try-with-resources closes the exchange after reply, and also when dispatch or reply
      // throws.
      try (ex) {
         // The whole body is read up front so body() can decode it again for form or JSON parsing.
         Ctx ctx = new Ctx(ex.getRequestURI().getPath(), ex.getRequestMethod(), ex.getRequestHeaders(),
            ex.getRequestBody().readAllBytes(), ex.getRemoteAddress().getHostString(), null);
         String sid = ctx.cookie(SESSION_COOKIE);
         // An unknown cookie value gives a null session; a session is created later, only when a
         // Session attribute is first set.
         ctx.session = sid == null ? null : SESSIONS.get(sid);
         // Query fields are added before body fields; with a duplicate name the echo test expects
         // the body value (a=1 beats a=9).
         form(ex.getRequestURI().getRawQuery(), ctx);
         dispatch(ctx);
         ctx.reply(ex);
      }
   }

   /**
    * 按路径找到业务方法,按其请求体格式放入参数后执行;路径无对应业务方法时应答404.
    */
   static void dispatch(Ctx ctx) {
      IceInst inst = IceParse.get(ctx.path);
      if (inst == null) {
         ctx.sendCode(404);
         return;
      }
      IstBodyType type = inst.bodyType();
      // A method without a declared body type is treated as form-encoded.
      if (type == null || type == IstBodyType.form) {
         form(ctx.body(), ctx);
      } else if (type == IstBodyType.JSON) {
         // Only top-level fields become parameters, each via toString: a number 5 arrives as "5",
         // a nested object as its string form, JSON null as null.
         JSONObject obj = JSON.parseObject(ctx.body());
         if (obj != null) {
            obj.forEach((k, v) -> ctx.addExtraPara(k, Objects.toString(v, null)));
         }
      }
      try {
         inst.exec(ctx);
      } catch (ReflectiveOperationException e) {
         // A PError thrown by the method is expected as the cause and becomes an error reply with
         // its code and message; any other failure is printed and answered with a bare 500.
         if (e.getCause() instanceof PError) {
            PError pe = (PError) e.getCause();
            ctx.error(pe.code, pe.message);
         } else {
            e.printStackTrace();
            ctx.sendCode(500);
         }
      }
   }

   /**
    * 将url编码的字段放入请求参数
    */
   static void form(String text, DefaultContext ctx) {
      // Null or empty text adds nothing.
      if (TL.isEmpty(text)) {
         return;
      }
      // Each pair splits at its first '='; a key without '=' gets "", so "a&b=1%3D2" gives a=""
      // and b="1=2", and URLDecoder turns '+' into a space.
      for (String kv : text.split("&")) {
         int i = kv.indexOf('=');
         String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
         ctx.addExtraPara(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
      }
   }

   /**
    * 示例的请求上下文
    */
   static class Ctx extends DefaultContext {

      /**
       * Not final because forward replaces it before dispatching again.
       */
      String path;
      final String method;
      final Headers reqHead;
      final byte[] reqBody;
      final String remote;
      /**
       * Null until a cookie matches a stored session or a Session attribute is set.
       */
      Map<String, Object> session;
      final Map<String, Object> request = new HashMap<>();
      final Map<String, Object> methodScope = new HashMap<>();
      final List<String> cookies = new ArrayList<>();
      /**
       * Status starts at 200 and the body empty; an empty body makes reply send none.
       */
      int status = 200;
      byte[] out = new byte[0];

      Ctx(String path, String method, Headers reqHead, byte[] reqBody, String remote, Map<String, Object> session) {
         this.path = path;
         this.method = method;
         this.reqHead = reqHead;
         this.reqBody = reqBody;
         this.remote = remote;
         this.session = session;
      }

      void reply(HttpExchange ex) throws IOException {
         // set replaces any earlier value per header name, while add lets several Set-Cookie
         // headers coexist.
         RSP_HEAD_INFO.forEach(ex.getResponseHeaders()::set);
         cookies.forEach(c -> ex.getResponseHeaders().add("Set-Cookie", c));
         // A length of -1 tells the JDK server there is no body; a positive length sends a
         // fixed-length body.
         ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
         if (out.length > 0) {
            ex.getResponseBody().write(out);
         }
      }

      @Override
      public Object attr(String key, Scope scope) {
         // Any scope beyond the four named ones reads the first request header of that name.
         switch (scope) {
            case Context:
               return CONTEXT.get(key);
            case Session:
               return session == null ? null : session.get(key);
            case Request:
               return request.get(key);
            case Method:
               return methodScope.get(key);
            default:
               return reqHead.getFirst(key);
         }
      }

      @Override
      public IContext attr(String key, Object val, Scope scope) {
         Map<String, Object> map;
         switch (scope) {
            case Context:
               map = CONTEXT;
               break;
            case Session:
               // Removing from a missing session does nothing; the first non-null Session value
               // creates a session under a random UUID, stores it in SESSIONS and sets the session
               // cookie to that id.
               if (session == null) {
                  if (val == null) {
                     return this;
                  }
                  String sid = UUID.randomUUID().toString();
                  session = new ConcurrentHashMap<>();
                  SESSIONS.put(sid, session);
                  cookie(SESSION_COOKIE, sid);
               }
               map = session;
               break;
            case Request:
               map = request;
               break;
            case Method:
               map = methodScope;
               break;
            default:
               // Other scopes write a response header; a null value is written as the text "null".
               return header(key, String.valueOf(val));
         }
         // A null value removes the key, which also keeps the ConcurrentHashMap scopes from
         // throwing on null.
         if (val == null) {
            map.remove(key);
         } else {
            map.put(key, val);
         }
         return this;
      }

      @Override
      public String cookie(String name) {
         // Only the first Cookie header is read; pairs split on ';' and a value keeps any later
         // '=', so "a=1; b=x=y" gives b → "x=y".
         String all = reqHead.getFirst("Cookie");
         if (all != null) {
            for (String c : all.split(";")) {
               String[] kv = c.trim().split("=", 2);
               if (kv.length == 2 && kv[0].equals(name)) {
                  return kv[1];
               }
            }
         }
         return null;
      }

      @Override
      public IContext cookie(String name, String value, String domain, long maxAge) {
         // Path=/ is always set; Domain only for a non-null domain and Max-Age only for maxAge ≥
         // 0, so a negative maxAge makes a cookie without an expiry.
         cookies.add(name + "=" + value + "; Path=/" + (domain == null ? "" : "; Domain=" + domain)
            + (maxAge < 0 ? "" : "; Max-Age=" + maxAge));
         return this;
      }

      @Override
      public String body() {
         return new String(reqBody, UTF_8);
      }

      @Override
      public String method() {
         return method;
      }

      @Override
      public String remoteHost() {
         return remote;
      }

      /**
       * 应答本次请求的"/…/*"业务接口前缀之后的路径段
       */
      @Override
      public String[] getUriVals() {
         String best = null;
         for (String sid : IceParse.paths()) {
            if (sid.endsWith("/*") && path.startsWith(sid.substring(0, sid.length() - 1))
               && (best == null || sid.length() > best.length())) {
               best = sid;
            }
         }
         if (best == null) {
            return new String[0];
         }
         return Arrays.stream(path.substring(best.length() - 1).split("/")).filter(s -> !s.isEmpty())
            .toArray(String[]::new);
      }

      @Override
      public void sendCode(int code) {
         status = code;
      }

      @Override
      public void send(Object content) {
         // Any content is serialized by fastjson2 and sent as UTF-8 bytes typed TEXT_JSON.
         send(com.alibaba.fastjson2.JSON.toJSONString(content).getBytes(UTF_8), TEXT_JSON);
      }

      @Override
      public void send(byte[] data, String fileType) {
         header("Content-Type", fileType);
         // Each send replaces the earlier body; only the last one reaches the client.
         out = data;
      }

      @Override
      public void send(String fileName, File file) {
         header("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
         try {
            // The whole file is read into memory; a read failure surfaces as UncheckedIOException.
            send(Files.readAllBytes(file.toPath()), OCTET_STREAM);
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }

      @Override
      public void redirect(String url) {
         header("Location", url);
         sendCode(302);
      }

      @Override
      public void forward(String uri) {
         // Forwarding rewrites path and dispatches the same Ctx again, so parameters, attributes
         // and output carry over; getUriVals then reads the new path, which is how /example/jump
         // answers ["a","b"].
         path = uri;
         dispatch(this);
      }

      @Override
      public byte[] call(String path, byte[] info) {
         // The target runs in a fresh POST Ctx with empty headers and info as body, sharing only
         // the caller's remote host and session map; its status is ignored and only its output
         // bytes return.
         Ctx sub = new Ctx(path, "POST", new Headers(), info, remote, session);
         dispatch(sub);
         return sub.out;
      }

      @Override
      public IContext notice(String path, byte[] info) {
         // The call runs on a new thread and notice returns at once; the reply bytes are
         // discarded.
         new Thread(() -> call(path, info)).start();
         return this;
      }

      /**
       * 示例没有sdb库
       */
      @Override
      public ISdb sdb() {
         return null;
      }

      /**
       * 示例没有缓存
       */
      @Override
      public ICache cdb() {
         return null;
      }

      /**
       * 示例没有模块表
       */
      @Override
      public String loadModUri(int modId) {
         return null;
      }
   }
}
