/*
 * Defines the rules a parameter value can be checked against. Each constant except CUSTOM carries
 * a display name and a regex compiled once at construction. CUSTOM instead looks up a pattern
 * registered per field key in a shared static map.
 */
package tech.ixnolio.para;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * 参数类型规则,除CUSTOM外每种类型以正则校验字段值.
 */
public enum PType {
    BOOLEAN("布尔", "true|false"),
    INT("整数", "[-+]?\\d+"),
    NUMBER("数字", "[-+]?\\d+(\\.\\d+)?"),
    EMAIL("邮箱", "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"),
    //自定义规则,按字段关键字注册正则
    CUSTOM("自定义", null);

    /**
     * 错误提示中显示的类型名称
     */
    public final String name;
    public final Pattern pattern;

    PType(String name, String regex) {
        this.name = name;
        // CUSTOM passes null, so its pattern field stays null and its rule comes from getPattern.
        this.pattern = regex == null ? null : Pattern.compile(regex);
    }

    /**
     * 字段关键字对应的自定义正则
     */
    private static final Map<String, Pattern> CUSTOMS = new ConcurrentHashMap<>();

    /**
     * 为字段注册自定义正则,供CUSTOM类型校验
     *
     * @param key 字段名称
     * @param regex 正则表达式
     */
    public static void custom(String key, String regex) {
        // A later registration for the same key replaces the earlier one; a bad regex fails here
        // with PatternSyntaxException.
        CUSTOMS.put(key, Pattern.compile(regex));
    }

    /**
     * 获取字段注册的自定义正则
     *
     * @param key 字段名称
     * @return 正则,未注册返回null
     */
    public Pattern getPattern(String key) {
        // Reads the shared map, whichever constant it is called on.
        return CUSTOMS.get(key);
    }
}
