/*
 * Rounds the first parameter to the nearest whole number as a long, with halves going up, so 2.5
 * gives 3 and -2.5 gives -2.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;

public class Round implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 1);
        Number x = ParamsUtil.getNumber(params, 0);
        if (x == null) return null;
        return Math.round(x.doubleValue());
    }
}
