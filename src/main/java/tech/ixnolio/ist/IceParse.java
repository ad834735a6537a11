/*
 * Builds static registries that map request paths to business methods. init scans comma-separated
 * packages, creates one instance of each class carrying a marker annotation, and hands every
 * declared method of that class to an IPack. The IstService pack records Ist and Ists sids in
 * ICEST, and it also records sids ending in "*" as prefixes in SP_CEST. get resolves a path by
 * exact match first and then by the longest matching prefix, so init must run before any lookup.
 */
package tech.ixnolio.ist;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tech.ixnolio.base.Pkg;
import tech.ixnolio.ist.annotation.Ist;
import tech.ixnolio.ist.annotation.IstService;
import tech.ixnolio.ist.annotation.Ists;

/**
 * 业务类管理类
 */
public class IceParse {

   protected final static Logger LOG = LogManager.getLogger(IceParse.class);

   /**
    * 分类业务类存放的Map,默认<label>ICEST</label>存放节点信息
    */
   final static Map<Class, Map<String, IceInst>> ISTS = new ConcurrentHashMap<>();
   /**
    * 普通节点业务Map,以完整的sid为键
    */
   final static Map<String, IceInst> ICEST = new ConcurrentHashMap<>();
   /**
    * 特殊节点业务Map,存放的键为以"*"结尾的sid去掉最后两个字符后的前缀
    */
   final static Map<String, IceInst> SP_CEST = new ConcurrentHashMap<>();

   static {
      // Registering ICEST as the IstService map makes init(String) fill the same map that
      // get(String) reads.
      ISTS.put(IstService.class, ICEST);
   }

   /**
    * 列出所有的业务方法请求通道,默认{@link tech.ixnolio.ist.annotation.IstService}注解
    *
    * @return 所有业务方法的请求通道
    */
   public static Set<String> paths() {
      return paths(IstService.class);
   }

   /**
    * 列出指定的业务方法请求通道
    *
    * @param clzz 业务标记
    * @return 业务方法的请求通道
    */
   public static Set<String> paths(Class clzz) {
      Map<String, IceInst> istMap = ISTS.get(clzz);
      if (istMap == null) {
         // An unknown marker gives an empty set. Otherwise this is a live view of the map's keys,
         // so it shows later registrations.
         return new HashSet<>();
      }
      return istMap.keySet();
   }

   public static void init(String path) {
      //获取业务类对象上的标记,并将标记对象放入标记Map中.
      init(IstService.class, path, (m, targets, obj) -> {

         //单一Ist标记
         Ist single = m.getAnnotation(Ist.class);
         // One instance is shared by every sid of this method.
         IceInst inst = new IceInst(m, obj);
         if (single != null) {
            if (single.sid().endsWith("*") && single.sid().length() > 2) {
               SP_CEST.put(single.sid().substring(0, single.sid().length() - 2), inst);
            }
            targets.put(single.sid(), inst);
         }

         //多重Ists标记
         Ists multi = m.getAnnotation(Ists.class);
         if (multi != null) {
            // A sid repeated across methods is overwritten by whichever method is processed later.
            for (String uri : multi.sid()) {
               if (uri.endsWith("*") && uri.length() > 2) {
                  SP_CEST.put(uri.substring(0, uri.length() - 2), inst);
               }
               targets.put(uri, inst);
            }
         }
      });
   }

   /**
    * 初始化业务类, clzz标记的 业务类,被注册到对应的reqMap中.
    *
    * @param clzz 接口标记类型
    * @param path 所在包名
    * @param pack 业务方法
    */
   public static void init(Class clzz, final String path, final IPack pack) {

      // With a null path nothing is registered.
      if (path == null) {
         LOG.warn("无效的业务类加载路径，请联系管理员在配置文件中设置{buzz.path},用逗号分隔");
         return;
      }

      Map<String, IceInst> istMap = ISTS.get(clzz);
      // The first use of a marker creates that marker's map.
      if (istMap == null) {
         istMap = new ConcurrentHashMap<>();
         ISTS.put(clzz, istMap);
      }

      //支持多个包名,用逗号分隔.
      String[] prefixes = path.split(",");

      for (String p : prefixes) {
         // Each segment is trimmed, and blank ones are skipped: "a.b, ,c.d" scans "a.b" and "c.d".
         if (p.trim().isEmpty()) {
            continue;
         }

         //扫描包中的类
         Set<Class<?>> classes = Pkg.scan(p.trim());

         //从包中获取业务类.
         for (Class<?> cls : classes) {
            _pack_ice(cls, clzz, istMap, pack);
         }
      }
   }

   /**
    * 根据path获取业务接口
    *
    * @param path 业务接口的访问路径
    * @return IceInst对象,若没有则按前缀匹配最长的特殊节点, 若也没有则返回null
    */
   public static IceInst get(String path) {
      IceInst inst = ICEST.get(path);
      if (inst == null) {
         String best = null;
         for (Map.Entry<String, IceInst> entry : SP_CEST.entrySet()) {
            String key = entry.getKey();
            // The prefix must end exactly at the end of the path or at a '/'. With the prefix
            // "/user", "/user/list" matches but "/users" does not. If "/user/admin" is also a
            // prefix, "/user/admin/x" picks it because it is longer.
            if (path.startsWith(key) && (path.length() == key.length() || path.charAt(key.length()) == '/')
               && (best == null || key.length() > best.length())) {
               best = key;
               inst = entry.getValue();
            }
         }
      }
      return inst;
   }

   /**
    * 根据path获取业务接口
    *
    * @param clzz 通信方法标记
    * @param path 业务接口的访问路径
    * @return IceInst对象,目前不存在默认接口,无则返回null
    */
   public static IceInst get(Class clzz, String path) {
      Map<String, IceInst> istMap = ISTS.get(clzz);
      if (istMap == null) {
         return null;
      }
      // Exact match only, with no prefix fallback.
      return istMap.get(path);
   }

   /**
    * 处理业务类节点信息,为带有clzz注解的业务类创建实例,并用pack处理其所有声明的方法.
    *
    * @param cls 需要处理的业务类
    * @param clzz 业务类标记
    * @param ists 业务方法Map
    * @param pack 业务方法的包装函数
    */
   private static void _pack_ice(Class<?> cls, Class clzz, Map<String, IceInst> ists, IPack pack) {
      //获取业务类是否使用了标记.若使用了则将该类注册到接口调用图中,否则,忽略.
      Annotation ann = cls.getAnnotation(clzz);
      if (ann == null) {
         return;
      }

      Method[] methods = cls.getDeclaredMethods();
      Object obj;
      try {
         // Needs an accessible no-argument constructor. On failure the error is logged and the
         // class is skipped.
         obj = cls.newInstance();
      } catch (InstantiationException | IllegalAccessException ex) {
         LOG.error("初始化业务类失败", ex);
         return;
      }

      for (Method m : methods) {
         // getDeclaredMethods includes private methods but not inherited ones. The pack decides
         // which of them to register.
         pack.run(m, ists, obj);
      }
   }
}
