/*
 * Evaluates the first parameter as a formula by handing its characters to CalcUtil.calc with fixed
 * further arguments, and returns whatever that yields.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.CalcUtil;
import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;

public class Calc implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 1);
        String formula = ParamsUtil.getString(params, 0);
        return CalcUtil.calc(formula.toCharArray(), 1.0, 1.0, null);
    }
}
