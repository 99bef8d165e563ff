/*
 * Tests two parameters for equality, numerically when both read as numbers, otherwise as strings.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;
import java.util.Objects;

public class Eq implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 2);
        Number x = ParamsUtil.getNumber(params, 0);
        Number y = ParamsUtil.getNumber(params, 1);
        // Compared as doubles, so 2 and 2.0 are equal and NaN equals nothing.
        if (x != null && y != null) {
            return x.doubleValue() == y.doubleValue();
        }
        String a = ParamsUtil.getString(params, 0);
        String b = ParamsUtil.getString(params, 1);
        // Two null strings count as equal here.
        return Objects.equals(a, b);
    }
}
