/*
 * Rounds the first parameter down to a whole number, returned as a Double, so -1.5 gives -2.0; a
 * non-number yields null.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;

public class Floor implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 1);
        Number x = ParamsUtil.getNumber(params, 0);
        if (x == null) return null;
        return Math.floor(x.doubleValue());
    }
}
