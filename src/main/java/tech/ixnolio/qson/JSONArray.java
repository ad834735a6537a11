package tech.ixnolio.qson;

import java.util.ArrayList;

/**
 * JSON数组
 */
public class JSONArray extends ArrayList<Object> implements JSON {
}
