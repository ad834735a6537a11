/*
 * Shared type of the JSON object and array: parseObject copies fastjson2's result into a
 * JSONObject, and getEx walks a dotted path through nested maps and lists.
 */
package tech.ixnolio.qson;

import java.util.List;
import java.util.Map;

import tech.ixnolio.util.TL;

/**
 * JSONObject与JSONArray的公共类型,文本的读写交给fastjson2.
 */
public interface JSON {

   /**
    * 将文本解析为JSONObject
    *
    * @param text JSON文本
    * @return JSONObject,空文本返回null
    */
   static JSONObject parseObject(String text) {
      if (TL.isEmpty(text)) {
         return null;
      }
      // Only the top level is copied; nested values stay as fastjson2 built them, which getEx
      // still walks because it tests for Map and List.
      return new JSONObject().fluentPutAll(com.alibaba.fastjson2.JSON.parseObject(text));
   }

   /**
    * 多级查询,例如a.b.0.c:对象按关键字,数组按下标逐级查找.
    *
    * @param path 以"."分隔的路径
    * @return 路径对应的值,途中断开返回null
    */
   default Object getEx(String path) {
      Object cur = this;
      for (String k : path.split("\\.")) {
         if (cur instanceof Map) {
            cur = ((Map<?, ?>) cur).get(k);
         } else if (cur instanceof List) {
            List<?> lst = (List<?>) cur;
            try {
               int i = Integer.parseInt(k);
               // An index out of range gives null rather than an exception, e.g. "a.b.5" on a
               // two-element list.
               cur = i >= 0 && i < lst.size() ? lst.get(i) : null;
            } catch (NumberFormatException e) {
               // A non-numeric key on a list, or any key after a scalar, ends the walk with null.
               return null;
            }
         } else {
            return null;
         }
      }
      return cur;
   }
}
