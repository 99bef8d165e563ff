/*
 * Reports whether the regular expression in the second parameter occurs anywhere in the first
 * string.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Matches implements IMethod {
    @Override
    public Object execute(List<Object> params, IMethod.Context ctx) {
        ParamsUtil.verifySize(params, 2);
        String x = ParamsUtil.getString(params, 0);
        String p = ParamsUtil.getString(params, 1);
        Pattern pattern = Pattern.compile(p);
        Matcher matcher = pattern.matcher(x);
        // find, not matches, so abc with pattern b is true.
        return matcher.find();
    }
}
