/*
 * Joins the elements of a list into one string, each turned to text by
 * ValueStringifier.toInlineString, with an optional separator defaulting to empty.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;
import com.gardelin.lib.vparser.util.ValueStringifier;

import java.util.List;

public class Join implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 1);
        Object raw = params.get(0);
        if (!(raw instanceof List)) {
            // A non-list first parameter is stringified whole, and null becomes an empty string.
            return raw != null ? ValueStringifier.toInlineString(raw) : "";
        }
        List source = (List) raw;
        String separator = params.size() >= 2 ? ParamsUtil.getString(params, 1) : "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.size(); i++) {
            // The separator goes only between items; an empty list gives an empty string.
            if (i > 0) sb.append(separator);
            sb.append(ValueStringifier.toInlineString(source.get(i)));
        }
        return sb.toString();
    }
}
