/*
 * Reads the value at the path given by the second parameter from the map in the first, through
 * ValExp.value.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;
import com.gardelin.lib.vparser.util.ValExp;

import java.util.List;
import java.util.Map;

public class Get implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 2);
        Map x = ParamsUtil.getMap(params, 0);
        String p = ParamsUtil.getString(params, 1);
        // The built-in scope is passed along only when the context carries one.
        if (ctx != null && ctx.builtinScope != null) {
            return ValExp.value(p, x, ctx.builtinScope);
        }
        return ValExp.value(p, x);
    }
}
