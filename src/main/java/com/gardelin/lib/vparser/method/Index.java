/*
 * Returns the element at a position in an array, list, collection, map or string, or null for an
 * out-of-range position or any other kind of value.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;
import com.gardelin.lib.vparser.util.ValExp;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Index implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 2);
        Object o = params.get(0);
        int idx = ParamsUtil.getInt(params, 1);
        if (o instanceof Object[]) {
            if (idx < 0 || idx >= ((Object[])o).length) return null;
            return ((Object[])o)[idx];
        }
        // Checked ahead of Collection so a list is indexed by get without copying it to an array.
        if (o instanceof List) {
            if (idx < 0 || idx >= ((List) o).size()) return null;
            return ((List) o).get(idx);
        }
        if (o instanceof Collection) {
            if (idx < 0 || idx >= ((Collection) o).size()) return null;
            return ((Collection) o).toArray()[idx];
        }
        if (o instanceof Map) {
            if (idx < 0 || idx >= ((Map) o).size()) return null;
            // Maps are indexed through the value order ValExp.orderedValues gives.
            return ValExp.orderedValues((Map) o)[idx];
        }
        if (o instanceof String) {
            if (idx < 0 || idx >= ((String) o).length()) return null;
            // A string yields a one-character string, so abc at position 1 gives b.
            return String.valueOf(((String) o).charAt(idx));
        }
        return null;
    }
}
