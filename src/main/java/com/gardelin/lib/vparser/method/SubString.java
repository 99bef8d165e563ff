/*
 * Returns a substring between two positions, taking a null start as 0 and a null end as the
 * string's length.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;

public class SubString implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 3);
        String s = ParamsUtil.getString(params, 0);
        Number from = ParamsUtil.getNumber(params, 1);
        Number to_ = ParamsUtil.getNumber(params, 2);
        int start = from == null ? 0 : from.intValue();
        int end = to_ == null ? s.length() : to_.intValue();
        // Both ends are clamped to 0 through the length, so hello with -2 and 10 gives hello.
        if (start < 0) start = 0;
        if (start > s.length()) start = s.length();
        if (end < 0) end = 0;
        if (end > s.length()) end = s.length();
        // Crossed ends give an empty string instead of an exception, as with hello, 3 and 1.
        if (start > end) {
            return "";
        }
        return s.substring(start, end);
    }
}
