/*
 * Fluent builder that collects Item rules in insertion order; each add appends one Item and
 * returns this same Params so calls chain, and the static init methods start a chain. limit acts
 * only on Items already added, so it must follow the matching add.
 */
package tech.ixnolio.para;

import java.util.ArrayList;
import java.util.List;

public class Params {
    final List<Item> lst = new ArrayList<>();

    public Params add(String key) {
        lst.add(new Item(key, true, null, null));
        return this;
    }

    /**
     * 限定字段，作用于已添加的第一个匹配字段
     *
     * @param key
     * @return
     */
    public Params limit(String... key) {
        // The first Item in insertion order whose key equals any argument gets the whole argument
        // array as its relation; for example, after add("a").add("b"), limit("b", "a") sets item
        // a's relation to {a, b}. If no key matches, nothing changes.
        for (Item item : lst) {
            for (String k : key) {
                if (item.key.equals(k)) {
                    item.join(key);
                    return this;
                }
            }
        }
        return this;
    }

    public Params add(String key, boolean require) {
        lst.add(new Item(key, require, null, null));
        return this;
    }

    public Params add(String key, boolean require, PType type) {
        lst.add(new Item(key, require, null, type));
        return this;
    }

    public Params add(String key, PType type) {
        lst.add(new Item(key, true, null, type));
        return this;
    }

    public Params add(String key, String tip) {
        lst.add(new Item(key, true, tip, null));
        return this;
    }

    public Params add(String key, String tip, PType type) {
        lst.add(new Item(key, true, tip, type));
        return this;
    }

    public Params add(String key, boolean require, String tip) {
        lst.add(new Item(key, require, tip, null));
        return this;
    }

    public Params add(String key, boolean require, String tip, PType type) {
        lst.add(new Item(key, require, tip, type));
        return this;
    }

    /**
     * This is the only overload that sets a default value, and it always marks the key optional.
     */
    public Params add(String key, String tip, PType type, String deval) {
        lst.add(new Item(key, false, tip, type, deval));
        return this;
    }

    /**
     * Returns the live list, so changes made through it affect this builder.
     */
    public List<Item> lst() {
        return this.lst;
    }

    public static Params init(String key, PType type) {
        return new Params().add(key, true, type);
    }

    public static Params init(String key, boolean require, PType type) {
        return new Params().add(key, require, type);
    }

    public static Params init(String key) {
        return new Params().add(key, true);
    }

    public static Params init() {
        return new Params();
    }

}
