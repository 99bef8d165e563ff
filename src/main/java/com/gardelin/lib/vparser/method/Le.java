/*
 * Reports whether the first number is at most the second, compared as doubles; if either parameter
 * does not read as a number the answer is false.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;

public class Le implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 2);
        Number num1 = ParamsUtil.getNumber(params, 0);
        Number num2 = ParamsUtil.getNumber(params, 1);
        if (num1 == null || num2 == null) return false;
        return num1.doubleValue() <= num2.doubleValue();
    }
}
