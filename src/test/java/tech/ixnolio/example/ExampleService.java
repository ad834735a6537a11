/*
 * Service class whose annotated methods each drive one context feature over a registered path. The
 * features are parameter rules, parameter reading, attribute scopes, Basic authentication, login
 * sessions, internal calls and notices, redirect and forward, and wildcard paths. Each method gets
 * the per-request context and answers through send, sendOk or error.
 */
package tech.ixnolio.example;

import java.util.Set;

import tech.ixnolio.DefaultContext;
import tech.ixnolio.IContext;
import tech.ixnolio.ist.annotation.Ist;
import tech.ixnolio.ist.annotation.IstBody;
import tech.ixnolio.ist.annotation.IstBodyType;
import tech.ixnolio.ist.annotation.IstService;
import tech.ixnolio.para.PType;
import tech.ixnolio.para.Params;
import tech.ixnolio.qson.JSON;
import tech.ixnolio.qson.JSONObject;

/**
 * 示例业务类,每个方法演示库的一项功能.
 */
@IstService
public class ExampleService {

   /**
    * Basic认证的示例账号与密码
    */
   static final String ACCOUNT = "demo", PASSWORD = "demo-pass";

   static {
      // The "code" rule takes exactly three uppercase ASCII letters, so ABC passes and abc fails
      // in the tests.
      PType.custom("code", "[A-Z]{3}");
   }

   /**
    * 按规则校验表单
    */
   @Ist(sid = "/example/form")
   public void form(DefaultContext ctx) {
      // Per the tests: a missing name gives 1101, a value failing its rule gives 1102, neither
      // mail nor phone gives 1103, and an absent lang is filled with "zh"; the reply echoes the
      // checked fields.
      ctx.send(ctx.params(Params.init("name")
         .add("age", "年龄", PType.INT)
         .add("vip", false, PType.BOOLEAN)
         .add("code", false, PType.CUSTOM)
         .add("mail", false, PType.EMAIL).add("phone", false).limit("mail", "phone")
         .add("lang", "语言", null, "zh")
         .lst()));
   }

   /**
    * 读取请求参数
    */
   @Ist(sid = "/example/echo")
   public void echo(DefaultContext ctx) {
      // The added parameter shows up in params() after the request's own fields, as via=echo.
      ctx.addExtraPara("via", "echo");
      // Per the test, absent names are left out of the returned maps (ac holds only a), while para
      // with a default returns "none" for c.
      ctx.send(new JSONObject().fluentPut("all", ctx.params()).fluentPut("ab", ctx.paramsEx("a,b"))
         .fluentPut("ac", ctx.params("a", "c")).fluentPut("a", ctx.para("a")).fluentPut("c", ctx.para("c", "none")));
   }

   /**
    * 存取属性
    */
   @Ist(sid = "/example/attr")
   public void attr(DefaultContext ctx) {
      // Stored without a scope, then read by the dotted path cart.items.0.sku, which yields "A1".
      ctx.attr("cart", JSON.parseObject("{\"items\":[{\"sku\":\"A1\"}]}"));
      // Per the test, the '@' name stored in Request scope is read back as attrStr("visitor").
      ctx.attr("@visitor", ctx.para("who"), IContext.Scope.Request);
      ctx.send(new JSONObject().fluentPut("sku", ctx.attrStr("cart.items.0.sku"))
         .fluentPut("visitor", ctx.attrStr("visitor")).fluentPut("greet", ctx.attrStr("greet", "none")));
   }

   /**
    * Basic认证
    */
   @Ist(sid = "/example/auth")
   public void auth(DefaultContext ctx) {
      // The failure reply comes from basicAuth itself (the test sees 401 with a realm header), so
      // only success sends ok.
      if (!ctx.basicAuth(ACCOUNT, PASSWORD, "example")) {
         ctx.sendOk();
      }
   }

   /**
    * 检查请求是否带有本会话经/example/auth验证通过的认证信息
    */
   @Ist(sid = "/example/check")
   public void check(DefaultContext ctx) {
      // Per the test, a correct header passes only after /example/auth has verified it in the same
      // session.
      if (!ctx.checkAuth()) {
         ctx.sendOk();
      }
   }

   /**
    * 登录,并以Cookie和响应头返回用户Id
    */
   @Ist(sid = "/example/login")
   public void login(DefaultContext ctx) {
      // id is required; its string form is used for login, the header and the cookie.
      String id = ctx.params(Params.init("id").add("name").lst()).get("id").toString();
      ctx.login(id, ctx.para("name"), Set.of("home"),
         new JSONObject().fluentPut("dept", new JSONObject().fluentPut("name", ctx.para("dept", "dev"))));
      // Reaches the client as usr=7; Path=/; Max-Age=3600.
      ctx.header("X-Usr", id).cookie("usr", id, 3600L);
      ctx.sendOk();
   }

   /**
    * 读取登录用户
    */
   @Ist(sid = "/example/me")
   public void me(DefaultContext ctx) {
      if (ctx.user() == null) {
         ctx.error(1301, "未登录");
         return;
      }
      // The dept name is read by a dotted path into the JSON object that login stored under
      // LOGIN_USR_KEY.
      ctx.send(new JSONObject().fluentPut("id", ctx.attr(IContext.LOGIN_USRID))
         .fluentPut("name", ctx.attrStr(IContext.LOGIN_USRNAME))
         .fluentPut("dept", ctx.attr(IContext.LOGIN_USR_KEY + ".dept.name")));
   }

   @Ist(sid = "/example/logout")
   public void logout(DefaultContext ctx) {
      ctx.logout().sendOk();
   }

   /**
    * 求和,供call调用
    */
   @Ist(sid = "/example/sum")
   @IstBody(IstBodyType.JSON)
   public void sum(DefaultContext ctx) {
      // a and b arrive as strings from the JSON body (dispatch uses toString), so they are parsed
      // only after the INT rule has checked them.
      JSONObject p = ctx.params(Params.init("a", PType.INT).add("b", PType.INT).lst());
      ctx.send(new JSONObject().fluentPut("sum",
         Integer.parseInt((String) p.get("a")) + Integer.parseInt((String) p.get("b"))));
   }

   /**
    * 记录通知的内容
    */
   @Ist(sid = "/example/note")
   @IstBody(IstBodyType.JSON)
   public void note(DefaultContext ctx) {
      // Context scope outlives the request, so the test can poll the shared map for the note.
      ctx.attr("note", ctx.para("msg"), IContext.Scope.Context);
      ctx.sendOk();
   }

   /**
    * 调用其他业务接口,并发出通知
    */
   @Ist(sid = "/example/call")
   public void call(DefaultContext ctx) {
      // Per the test, a=2 and b=5 come back as {"sum":7}, which is sent on unchanged.
      JSONObject sum = ctx.call("/example/sum", new JSONObject().fluentPut("a", ctx.para("a")).fluentPut("b", ctx.para("b")));
      ctx.notice("/example/note", new JSONObject().fluentPut("msg", ctx.para("msg", "hi")));
      ctx.send(sum);
   }

   /**
    * 跳转:to=out时重定向,否则在服务端转到/example/files/a/b
    */
   @Ist(sid = "/example/jump")
   public void jump(DefaultContext ctx) {
      if ("out".equals(ctx.para("to"))) {
         ctx.redirect("/example/files/a");
      } else {
         // The forward runs files on this same request, so the reply is ["a","b"].
         ctx.forward("/example/files/a/b");
      }
   }

   /**
    * 返回路径上前缀之后的各段
    */
   @Ist(sid = "/example/files/*")
   public void files(DefaultContext ctx) {
      ctx.send(ctx.getUriVals());
   }
}
