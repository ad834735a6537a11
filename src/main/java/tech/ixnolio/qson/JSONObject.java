/*
 * Insertion-ordered map whose fluent put methods return this so calls chain, with serialization
 * handed to fastjson2.
 */
package tech.ixnolio.qson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON对象,按放入顺序保存字段.
 */
public class JSONObject extends LinkedHashMap<String, Object> implements JSON {

   public JSONObject fluentPut(String key, Object val) {
      put(key, val);
      return this;
   }

   public JSONObject fluentPutAll(Map<? extends String, ?> map) {
      putAll(map);
      return this;
   }

   public String toJSONString() {
      return com.alibaba.fastjson2.JSON.toJSONString(this);
   }
}
