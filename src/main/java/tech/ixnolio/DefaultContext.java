/*
 * Abstract request context that stores response headers and extra request parameters in two maps
 * and builds shared behaviour on a few methods left to subclasses: header and scoped attribute
 * access, sendCode, send, and the byte-array call and notice. basicAuth checks Basic credentials
 * and stores the accepted Authorization header in the session, and checkAuth on later requests
 * compares the incoming header with that stored value. params(List) validates parameters against
 * Item rules, attr resolves dotted names through request and session scope, and the error, ok,
 * call and notice helpers turn JSON or strings into payloads using the UTF_8 charset field.
 */
package tech.ixnolio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import tech.ixnolio.bcore.db.ISql;
import tech.ixnolio.para.Item;
import tech.ixnolio.para.PError;
import tech.ixnolio.qson.JSON;
import tech.ixnolio.qson.JSONArray;
import tech.ixnolio.qson.JSONObject;
import tech.ixnolio.util.TL;

/**
 * Methods here that take a Scope read and write through attr(String, Scope) and attr(String,
 * Object, Scope), which this class declares but does not implement.
 */
public abstract class DefaultContext implements IContext {

   /**
    * 响应http头部信息
    */
   protected Map<String, String> RSP_HEAD_INFO = new HashMap<>();

   /**
    * 本次请求的其他额外参数,他们应该来自Request.
    */
   protected Map<String, String> REQ_PARA_EXTR = new HashMap<>();

   /**
    * 字符集类.如果需要输出或输入其他字符集,请覆盖此属性
    */
   protected Charset UTF_8 = StandardCharsets.UTF_8;

   /**
    * 数据库操作句柄
    */
   protected ISql isql;

   /**
    * Session中存放验证信息的关键字
    */
   private final static String AUTHZ_KEY = "==authz==";

   /**
    * 检查请求的认证信息是否与本会话中basicAuth验证通过的一致,不一致则要求重新认证
    *
    * @return 已发送401时返回true
    */
   public boolean checkAuth() {
      // A missing or empty Authorization header gets the same challenge as a mismatch. A return of
      // true means the 401 has already been sent, so the caller should stop handling the request.
      String authz = this.header("Authorization");
      if (TL.isEmpty(authz)) {
         this.header("Cache-Control", "no-store");
         this.header("www-authenticate", "Basic Realm=\"\"");
         this.sendCode(401);
         return true;
      }

      Object sessionAuthz = this.attr(AUTHZ_KEY, Scope.Session);
      // The whole header string, including the "Basic " prefix, must equal the value basicAuth
      // stored. If the session holds nothing, equals sees null and the request is challenged.
      if (authz.equals(sessionAuthz)) {
         return false;
      } else {
         // Clearing the stored value means that any later header fails checkAuth until basicAuth
         // accepts credentials again.
         attr(AUTHZ_KEY, null, Scope.Session);
         this.header("Cache-Control", "no-store");
         this.header("www-authenticate", "Basic Realm=\"\"");
         this.sendCode(401);
         return true;
      }
   }

   /**
    * Returns false when the credentials pass and true after sending a 401. For example, with
    * account "a" and pwd "b" the expected bytes are "a:b", so the header "Basic YTpi" decodes to a
    * match.
    */
   public boolean basicAuth(String account, String pwd, String realm) {
      String authz = this.header("Authorization");
      // The prefix test ignores case, so "basic " is accepted as well. The six characters are
      // skipped before decoding.
      if (!TL.isEmpty(authz) && authz.regionMatches(true, 0, "Basic ", 0, 6)) {
         try {
            byte[] given = Base64.getDecoder().decode(authz.substring(6).trim());
            byte[] expected = (account + ":" + pwd).getBytes(UTF_8);
            // MessageDigest.isEqual compares the byte arrays, and arrays of different lengths
            // simply fail.
            if (MessageDigest.isEqual(given, expected)) {
               // The raw header is stored, not the decoded pair, because checkAuth compares header
               // strings.
               attr(AUTHZ_KEY, authz, Scope.Session);
               return false;
            }
         } catch (IllegalArgumentException e) {
            //无法解析的Authorization按未通过处理.
         }
      }
      // Reached for a missing, non-Basic, undecodable or mismatched header. A null realm becomes
      // an empty realm string.
      this.header("Cache-Control", "no-store");
      this.header("www-authenticate", "Basic Realm=\"" + (realm == null ? "" : realm) + "\"");
      this.sendCode(401);
      return true;
   }

   /**
    * 发送http状态码给客户端
    *
    * @param code 状态码
    */
   public abstract void sendCode(int code);

   @Override
   public IContext header(String key, String val) {
      // HashMap keys are case-sensitive, so "www-authenticate" and "WWW-Authenticate" would be two
      // separate entries. A repeated key replaces the earlier value.
      this.RSP_HEAD_INFO.put(key, val);
      return this;
   }

   @Override
   public String header(String name) {
      // Request headers come through the subclass's scoped attr lookup with Scope.Header.
      return (String) this.attr(name, Scope.Header);
   }

   @Override
   public IContext cookie(String name, String value) {
      return cookie(name, value, null);
   }

   @Override
   public IContext cookie(String name, String value, String domain) {
      // A maxAge of -1 means, per the interface, that the cookie ends when the browser closes.
      return cookie(name, value, domain, -1L);
   }

   @Override
   public IContext cookie(String name, String value, long maxAge) {
      return cookie(name, value, null, maxAge);
   }

   @Override
   public String para(String name) {
      // This implementation reads only the map filled by addExtraPara.
      return REQ_PARA_EXTR.get(name);
   }

   @Override
   public String para(String name, String defalt) {
      // Only null falls back to the default. An empty string is returned as it is.
      String val = this.para(name);
      if (val == null) {
         return defalt;
      }
      return val;
   }

   /**
    * 添加额外的参数
    *
    * @param key 关键字
    * @param val 关键字对应的值
    */
   public void addExtraPara(String key, String val) {
      this.REQ_PARA_EXTR.put(key, val);
   }

   @Override
   public JSONObject paramsEx(String keys) {
      JSONObject para = new JSONObject();
      if (keys == null) {
         return para;
      }
      // Keys are not trimmed, so "a, b" looks up " b". Each requested key is added whatever its
      // value.
      String[] key = keys.split(",");
      for (String k : key) {
         para.put(k, this.REQ_PARA_EXTR.get(k));
      }
      return para;
   }

   @Override
   public JSONObject params(String... keys) {
      JSONObject para = new JSONObject();
      for (String k : keys) {
         // Reads the map directly instead of calling para, so a subclass override of para does not
         // affect this method or paramsEx.
         para.put(k, this.REQ_PARA_EXTR.get(k));
      }
      return para;
   }

   @Override
   public JSONObject params() {
      return new JSONObject().fluentPutAll(this.REQ_PARA_EXTR);
   }

   @Override
   public JSONObject params(List<Item> lst) {
      JSONObject para = new JSONObject();
      if (lst == null) {
         return para;
      }
      lst.forEach((p) -> {
         // Goes through para, so subclass overrides apply here, unlike params(String...).
         String tmp = para(p.key);
         if (tmp == null) {
            if (p.require) {
               // Items are checked in list order, and the first failure throws, leaving later
               // items unchecked. p.tip is used as the format string, with p.key as its argument.
               throw new PError(1101, String.format(p.tip + "不能为空", p.key));
            } else {
               if (p.relation != null) {
                  // Fails only if every related key is absent or empty. For example, with relation
                  // [phone, email], one non-empty value is enough to pass.
                  boolean allEmpty = true;
                  for (String relKey : p.relation) {
                     if (para(relKey) != null && !para(relKey).isEmpty()) {
                        allEmpty = false;
                     }
                  }

                  if (allEmpty) {
                     throw new PError(1103, "参数字段" + p.relation + "不能同时为空");
                  }
               }
            }
         } else {
            // Type rules run only on present values, so a missing optional parameter is never
            // pattern-checked.
            if (p.type != null) {
               switch (p.type) {
                  case BOOLEAN:
                     // The value is lowercased before matching, so "TRUE" passes the pattern, but
                     // the original text is what gets stored.
                     if (!p.type.pattern.matcher(tmp.toLowerCase()).matches()) {
                        throw new PError(1102, String.format(p.tip + "未通过Boolean类型认证。", p.key, p.type.name));
                     }
                     break;
                  case CUSTOM:
                     // A CUSTOM type with no pattern for this key accepts any value.
                     Pattern pt = p.type.getPattern(p.key);
                     if (pt != null) {
                        if (!pt.matcher(tmp).matches()) {
                           throw new PError(1102, String.format(p.tip + "未通过自定义规则「" + pt.toString() + "」认证。", p.key, p.type.name));
                        }
                     }
                     break;
                  default:
                     // matches() requires the whole value to fit the pattern, not just a part of
                     // it.
                     if (!p.type.pattern.matcher(tmp).matches()) {
                        throw new PError(1102, String.format(p.tip + "未通过【" + p.type.name + "】规则认证。", p.key, p.type.name));
                     }
               }
            }
         }
         // Missing values take p.deval, and present values are stored unchanged.
         para.put(p.key, tmp == null ? p.deval : tmp);
      });
      return para;
   }

   @Override
   public Object attr(String name) {
      if (name == null) {
         return null;
      }

      if (name.contains(".")) {
         // For "user.name", the first segment "user" is resolved by this same method, and getEx
         // then receives "name". A base value that is not a JSON yields null.
         String[] parts = name.split("\\.");
         Object base = this.attr(parts[0]);
         if (base == null) {
            return null;
         }

         if (base instanceof JSON) {
            return ((JSON) base).getEx(name.substring(name.indexOf(".") + 1));
         } else {
            return null;
         }
      }

      // Request scope wins over session scope when both hold the name.
      Object obj = this.attr(name, Scope.Request);
      if (obj == null) {
         obj = this.attr(name, Scope.Session);
      }
      return obj;
   }

   @Override
   public String attrStr(String key) {
      return attrStr(key, null); //默认返回null.
   }

   @Override
   public String attrStr(String key, String dev) {
      // key must be non-null because it is used by startsWith. A missing key is retried once with
      // "@" in front: attrStr("x","d") tries "x", then "@x", then returns "d".
      Object val = this.attr(key);
      if (val == null) {
         if (!key.startsWith("@")) {
            return this.attrStr("@" + key, dev);
         } else {
            return dev;
         }
      } else if (val instanceof String) {
         return (String) val;
      } else {
         return String.valueOf(val);
      }
   }

   @Override
   public IContext attr(String key, Object val) {
      return this.attr(key, val, Scope.Request); //默认存放在request中.
   }

   @Override
   public JSONObject user() {
      // The session value must be a JSONObject or null, otherwise the cast throws.
      return (JSONObject) attr(LOGIN_USR_KEY, Scope.Session);
   }

   @Override
   public IContext login(String usrId, String usrName, Set<String> menus, JSONObject obj) {
      this.attr(LOGIN_USRID, usrId, Scope.Session);
      this.attr(LOGIN_USRNAME, usrName, Scope.Session);
      this.attr(LOGIN_USR_FUNC, menus, Scope.Session);
      this.attr(LOGIN_USR_KEY, obj, Scope.Session);
      return this;
   }

   @Override
   public IContext logout() {
      // Clears the same four session keys that login sets.
      this.attr(LOGIN_USRID, null, Scope.Session);
      this.attr(LOGIN_USRNAME, null, Scope.Session);
      this.attr(LOGIN_USR_FUNC, null, Scope.Session);
      this.attr(LOGIN_USR_KEY, null, Scope.Session);
      return this;
   }

   @Override
   public void error(int errorCode, String info) {
      // The payload sent is {"err":code,"info":info}; the overloads below add an "extra" field.
      send(new JSONObject().fluentPut("err", errorCode).fluentPut("info", info));
   }

   @Override
   public void error(int errorCode, String info, JSONObject obj) {
      send(new JSONObject().fluentPut("err", errorCode).fluentPut("info", info).fluentPut("extra", obj));
   }

   @Override
   public void error(int errorCode, String info, JSONArray obj) {
      send(new JSONObject().fluentPut("err", errorCode).fluentPut("info", info).fluentPut("extra", obj));
   }

   /**
    * 加载请求模型对应地址
    *
    * @param modId 模块Id
    * @return 请求地址
    */
   public abstract String loadModUri(int modId);

   @Override
   public void sendOk() {
      // The success payload carries only "info" and has no "err" field.
      send(new JSONObject().fluentPut("info", "ok"));
   }

   @Override
   public IContext notice(String uri, JSONObject info) {
      // A null body sends nothing. Otherwise the JSON text is encoded with the UTF_8 field, which
      // a subclass may replace.
      if (info == null) {
         return this;
      }
      return notice(uri, info.toJSONString().getBytes(UTF_8));
   }

   @Override
   public IContext notice(String uri, String info) {
      if (info == null) {
         return this;
      }
      return notice(uri, info.getBytes(UTF_8));
   }

   @Override
   public JSONObject call(String uri, JSONObject info) {
      String rtn;
      if (info == null) {
         // A null body is sent as an empty string, and the reply is parsed as a JSON object.
         rtn = call(uri, "");
      } else {
         rtn = call(uri, info.toJSONString());
      }

      return JSON.parseObject(rtn);
   }

   @Override
   public String call(String uri, String info) {
      if (info == null) {
         info = ""; //null按空字符串发送.
      }
      // Encoding and decoding both use the UTF_8 field, so replacing that charset changes both
      // directions.
      byte[] rtn = call(uri, info.getBytes(UTF_8));
      return new String(rtn, UTF_8);
   }

   @Override
   public ISql rdb() {
      // Returns null until rdb(ISql) has set a handle.
      return isql;
   }

   public IContext rdb(ISql isql) {
      this.isql = isql;
      return this;
   }
}
