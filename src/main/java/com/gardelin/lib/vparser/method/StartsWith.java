/*
 * Reports whether the first string starts with the second, by String.startsWith, so an empty
 * second string always gives true.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;

public class StartsWith implements IMethod {
    @Override
    public Object execute(List<Object> params, IMethod.Context ctx) {
        ParamsUtil.verifySize(params, 2);
        String x = ParamsUtil.getString(params, 0);
        String y = ParamsUtil.getString(params, 1);
        return x.startsWith(y);
    }
}
