/*
 * Returns the largest of the numbers ParamsUtil.collectNumbers gathers from the parameters, as a
 * Double, or null when it gathers none.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.Collection;
import java.util.List;

public class Max implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 1);
        Double r = null;
        Collection<Double> nums = ParamsUtil.collectNumbers(params);
        for (Double d : nums) {
            if (r == null) r = d;
            else r = Math.max(r, d);
        }
        return r;
    }
}
