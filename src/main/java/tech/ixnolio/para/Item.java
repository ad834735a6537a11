/*
 * Describes one parameter rule: the key, required flag, message template, type and default value
 * are fixed at construction, while the set of related keys can be replaced later through join.
 */
package tech.ixnolio.para;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Item {
    public final String key;
    public final boolean require;
    public final String tip;
    public final PType type;
    public final String deval;
    //联合检查某个字段是否要验证以及验证方式
    public Set<String> relation;

    public Item(String key, boolean require, String tip, PType type) {
        this(key, require, tip, type, null);
    }

    public Item(String key, boolean require, String tip, PType type, String deval) {
        this.key = key;
        this.require = require;
        // A null tip gives the template 参数【%s】, and a tip of "Age" gives "Age【%s】".
        if (tip == null) {
            this.tip = "参数【%s】";
        } else {
            this.tip = tip + "【%s】";
        }
        this.type = type;
        this.deval = deval;
    }

    public void join(String... keys) {
        this.relation = new HashSet<>(Arrays.asList(keys));
    }
}
