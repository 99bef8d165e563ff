/*
 * Replaces every match of the regex in the second parameter with the third via String.replaceAll,
 * so a1b2 with \d and # gives a#b#.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;

public class ReplaceAll implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 3);
        String src = ParamsUtil.getString(params, 0);
        String pattern = ParamsUtil.getString(params, 1);
        String replace = ParamsUtil.getString(params, 2);
        return src.replaceAll(pattern, replace);
    }
}
