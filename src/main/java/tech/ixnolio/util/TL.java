package tech.ixnolio.util;

/**
 * 常用工具方法
 */
public class TL {

   /**
    * 判断字符串是否为空
    *
    * @param str 字符串
    * @return null或""返回true
    */
   public static boolean isEmpty(String str) {
      // Whitespace is content: " " is not empty.
      return str == null || str.isEmpty();
   }
}
