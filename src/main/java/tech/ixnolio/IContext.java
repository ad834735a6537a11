package tech.ixnolio;

import java.io.File;
import java.util.List;
import java.util.Set;

import tech.ixnolio.bcore.db.ISql;
import tech.ixnolio.bcore.sdb.ISdb;
import tech.ixnolio.cache.ICache;
import tech.ixnolio.para.Item;
import tech.ixnolio.qson.JSONArray;
import tech.ixnolio.qson.JSONObject;

/**
 * 标准化请求接口.
 */
public interface IContext {

  /**
   * 标准化的字符串返回值
   */
  public static final String TEXT_PLAIN = "text/plain;charset=UTF-8";

  /**
   * 标准化的XML返回值
   */
  public static final String TEXT_XML = "application/xml;charset=UTF-8";

  /**
   * 标准化的静态页面返回值
   */
  public static final String TEXT_HTML = "text/html;charset=UTF-8";

  /**
   * 标准化的JSON返回值
   */
  public static final String TEXT_JSON = "application/json;charset=UTF-8";

  /**
   * 标准化的字节流返回值
   */
  public static final String OCTET_STREAM = "application/octet-stream";

  /**
   * 登录用户在Session中的关键字
   */
  public static final String LOGIN_USR_KEY = "_current_login_usr_info";

  /**
   * 登录用户唯一Id在Session中的关键字
   */
  public static final String LOGIN_USRID = "sysUsrId";

  /**
   * 登录用户名称在Session中的关键字
   */
  public static final String LOGIN_USRNAME = "sysUsrName";

  /**
   * 登录用户功能列表在Session中的关键字
   */
  public static final String LOGIN_USR_FUNC = "sysUsrFuncs";

  /**
   * Scope selects where attr stores or reads a value. DefaultContext reads Request before Session
   * in attr(String), reads request headers through Header, and keeps Basic authorization and login
   * data in Session. attr(key, val) without a scope writes to Request.
   */
  public enum Scope {
    /**
     * 永久存储
     */
    Context,
    /**
     * 会话存储
     */
    Session,
    /**
     * 请求存储
     */
    Request,
    /**
     * Header存储
     */
    Header,
    /**
     * 当前方法存储
     */
    Method
  }

  /**
   * 按照Scope作用域,获取指定对象的值,并转化为字符串.
   *
   * @param key 字段名称
   * @return 字段对应的值, 字段为null返回null
   */
  String attrStr(String key);

  /**
   * 按照Scope作用域,获取指定对象的值,并转化为字符串.
   *
   * @param key 字段名称
   * @param dev 字段不存在,默认返回
   * @return 字段对应的值, 字段为null返回dev
   */
  String attrStr(String key, String dev);

  /**
   * 获取请求头信息
   *
   * @param name 头的字段名称
   * @return 头字段对应的值
   */
  String header(String name);

  /**
   * 设置返回头参数
   *
   * @param name 字段名称
   * @param val 字段对应的值
   * @return IContext
   */
  IContext header(String name, String val);

  /**
   * 获取请求中的Cookie值
   *
   * @param name Cookie名称
   * @return Cookie对应的值,可能为null
   */
  String cookie(String name);

  /**
   * 获取请求体
   *
   * @return 请求体
   */
  String body();

  /**
   * 设置Cookie值
   *
   * @param name 参数名称
   * @param value 参数值
   * @return IContext.
   */
  IContext cookie(String name, String value);

  /**
   * 设置Cookie值
   *
   * @param name 参数名称
   * @param value 参数值
   * @param domain 所属域
   * @return IContext.
   */
  IContext cookie(String name, String value, String domain);

  /**
   * 设置Cookie值
   *
   * @param name 参数名称
   * @param value 参数值
   * @param maxAge 过期时间.秒,-1代表关闭浏览器即失效,0代表立即过期
   * @return IContext.
   */
  IContext cookie(String name, String value, long maxAge);

  /**
   * 设置Cookie值
   *
   * @param name 参数名称
   * @param value 参数值
   * @param domain 所属域
   * @param maxAge 过期时间.秒,-1代表关闭浏览器即失效,0代表立即过期
   * @return IContext.
   */
  IContext cookie(String name, String value, String domain, long maxAge);

  /**
   * 获取uri上的参数
   * <pre>
   * [
   *   {
   *     regexp: '/object/{name}/*&#47;method',
   *     url: '/login',
   *   }
   * ]
   * </pre>
   * <p>
   * 例如上述配置,访问/object/X/Y/method将会返回[X,Y]
   *
   * @return 返回uri上的参数.
   */
  String[] getUriVals();

  /**
   * 获取本次请求的方法
   *
   * @return GET,POST,PUT,HEAD,DELETE...
   */
  String method();

  /**
   * 获取请求对象karray所对应的值,这是个多级查询函数.
   * <p>
   * 例如your.find.you,that.will.find.my.heart.
   * ------------------------------------------------------------
   * 该函数将会在指定的生命周期中查找your字段,若找到该字段,此字段是一个json或array
   * 则继续在此json或array中查找find字段.依次类推,直到最后一个key值,接下来有如下几种
   * 情况
   * 1.若所有key值对应的semantic都是一个json或array,直到found.you的值为"that.will.find.my.heart",
   * 则查找结束,结果为that.will.find.my.heart
   * <p>
   * 2.若途中报错,则返回null
   *
   * @param key karray字段名称
   * @return 请求值, 无法获得返回null
   */
  Object attr(String key);

  /**
   * 将V值设置到指定字段名称上.
   * <p>
   * 默认情况下,attr(K,V)将会把V值放入到request中
   *
   * @param key 请求字段名称
   * @param val 字段值
   * @return IContext.
   * @see IContext#attr(String, Object, Scope)
   */
  IContext attr(String key, Object val);

  /**
   * 将V值设置到指定字段名称上.
   *
   * @param key 请求字段名称
   * @param val 字段值
   * @param scope 存储的作用域
   * @return IContext.
   */
  IContext attr(String key, Object val, Scope scope);

  /**
   * 从指定作用域中获取字段对应的值.
   *
   * @param key 请求字段名称
   * @param scope 字段所在的作用域
   * @return 字段对应的值,不存在则返回null
   */
  Object attr(String key, Scope scope);

  /**
   * 从请求中智能提取字段值
   *
   * @param name 字段名称
   * @return 字段对应的值,不存在则返回null
   */
  String para(String name);

  /**
   * 从请求中智能提取字段值
   *
   * @param name 字段名称
   * @param defalt 获取不到时的默认值
   * @return 字段对应的值,不存在则返回defalt
   */
  String para(String name, String defalt);

  /**
   * 从请求中获取全部简单的文本类型提交参数，compact中文本类型提交的参数
   *
   * @return 返回请求体提交的文本参数。
   */
  JSONObject params();

  /**
   * 从请求中获取指定参数,compact中文本类型提交的参数
   *
   * @param keys 请求的关键字,使用","隔开.
   * @return 包含所有关键字对应字段的参数值,值可能为null.
   */
  JSONObject paramsEx(String keys);

  /**
   * 从请求中获取参数,compact中文本类型提交的参数
   *
   * @param keys 请求的关键字,返回的JSONObject将会包含所有key对应的字段,只是可能为null
   * @return 包含所有关键字对应字段的参数值.
   */
  JSONObject params(String... keys);

  /**
   * 获取满足规则items的请求,否则抛出错误提示.
   *
   * @param items 限制规则.
   * @return 满足Item输入规则的参数值. 若不满足则抛出异常.
   */
  JSONObject params(List<Item> items);

  /**
   * 获取本次会话持有的登录信息.若无会话或未登录返回null.
   *
   * @return 持有登录信息.
   */
  JSONObject user();

  /**
   * 获取远程主机名称
   *
   * @return 远程主机名称
   */
  String remoteHost();

  /**
   * 设置本次Session的登录信息,从此「无需登陆」即可获取登录信息.
   *
   * @param usrId 用户Id.
   * @param usrName 用户名称.
   * @param menus 访问功能点.
   * @param more 其他信息.
   * @return 返回当前context.
   */
  IContext login(String usrId, String usrName, Set<String> menus, JSONObject more);

  /**
   * 登出,清理Session中的服务端Id信息.
   *
   * @return 返回当前context.
   */
  IContext logout();

  /**
   * 发送错误码
   *
   * @param errorCode 错误码
   * @param info 错误说明
   */
  void error(int errorCode, String info);

  /**
   * 发送错误码及附加信息。
   *
   * @param errorCode 错误码
   * @param info 错误说明
   * @param obj 附加的额外信息.
   */
  void error(int errorCode, String info, JSONObject obj);

  /**
   * 发送错误码及附加信息。
   *
   * @param errorCode 错误码
   * @param info 错误说明
   * @param obj 附加的额外信息.
   */
  void error(int errorCode, String info, JSONArray obj);

  /**
   * 告诉客户端请求重定向
   *
   * @param url 重定向的目的地.
   */
  void redirect(String url);

  /**
   * 向服务端跳转（页面跳转。。。），在目标页面中仍可使用request、session获得数据
   *
   * @param uri uri地址
   */
  void forward(String uri);

  /**
   * 发送成功结果给客户端
   */
  void sendOk();

  /**
   * 发送内容给客户端.默认的Content-Type:
   * application/json;charset=UTF-8
   *
   * @param content 发送的内容
   */
  void send(Object content);

  /**
   * 发送Binary流给客户端.
   *
   * @param data 流数据
   * @param fileType 文件类型
   */
  void send(byte[] data, String fileType);

  /**
   * 发送文件给客户端
   *
   * @param fileName 文件名称
   * @param file 文件对象
   */
  void send(String fileName, File file);

  /**
   * 和call作用类似,但不会等待返回结果
   *
   * @param path 请求接口
   * @param info 信息
   * @return IContext
   */
  IContext notice(String path, JSONObject info);

  /**
   * 和call作用类似,但不会等待返回结果
   *
   * @param path 请求接口
   * @param info 信息
   * @return IContext
   */
  IContext notice(String path, String info);

  /**
   * 和call作用类似,但不会等待返回结果
   *
   * @param path 请求接口
   * @param info 信息
   * @return IContext
   */
  IContext notice(String path, byte[] info);

  /**
   * 调用指定接口,请求,返回参数.
   *
   * @param path 调用的接口
   * @param info 所需的参数
   * @return 返回参数
   */
  JSONObject call(String path, JSONObject info);

  /**
   * 调用指定接口,请求,返回参数.
   *
   * @param path 调用的接口
   * @param info 所需的参数
   * @return 返回参数
   */
  String call(String path, String info);

  /**
   * 调用指定接口,请求,返回参数.
   *
   * @param path 调用的接口
   * @param info 发送的数据体
   * @return 返回参数
   */
  byte[] call(String path, byte[] info);

  /**
   * sdb数据库操作接口
   *
   * @return sdb数据库操作对象.
   */
  ISdb sdb();

  /**
   * 关系型数据库操作接口
   *
   * @return 关系型数据库操作对象.
   */
  ISql rdb();

  /**
   * 缓存操作接口
   *
   * @return 缓存操作对象.
   */
  ICache cdb();

}
