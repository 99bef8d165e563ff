/*
 * Builds a new list holding, for each list element, what ValExp.value finds at the given path
 * after turning that element into a map.
 */
package com.gardelin.lib.vparser.method;

import com.google.gson.Gson;
import com.gardelin.lib.vparser.util.ParamsUtil;
import com.gardelin.lib.vparser.util.ValExp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pluck 取得 List 中每個元素的 field 的值
 * $.pluck(list, "a")
 */
public class Pluck implements IMethod {
    /**
     * Keeps a map as is, parses a string as JSON with Gson, and gives an empty map for anything
     * else, for unparseable text or for a null parse.
     */
    private static Map coerceMap(Object x) {
        if (x instanceof Map) {
            return (Map) x;
        }
        if (x instanceof String) {
            try {
                Map decoded = new Gson().fromJson((String) x, Map.class);
                return decoded == null ? new HashMap() : decoded;
            } catch (Exception e) {
                return new HashMap();
            }
        }
        return new HashMap();
    }

    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 1);
        Object listArg = params.get(0);
        // A non-list first parameter is passed through unchanged.
        if (!(listArg instanceof List)) {
            return listArg;
        }
        List source = (List) listArg;
        String path = params.size() >= 2 ? ParamsUtil.getString(params, 1) : "";
        // With no path the source list itself is returned, not a copy.
        if (path.isEmpty()) {
            return source;
        }
        List<Object> result = new ArrayList<>();
        for (Object element : source) {
            Map map = coerceMap(element);
            // The built-in scope is passed only when the context carries one; results keep the
            // source order.
            if (ctx != null && ctx.builtinScope != null) {
                result.add(ValExp.value(path, map, ctx.builtinScope));
            } else {
                result.add(ValExp.value(path, map));
            }
        }
        return result;
    }
}
