/*
 * Picks the second parameter when the first is true by ParamsUtil.isTrue, else the third,
 * returning the chosen value itself unchanged.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;

public class If implements IMethod {
    @Override
    public Object execute(List<Object> params, IMethod.Context ctx) {
        ParamsUtil.verifySize(params, 3);
        boolean yes = ParamsUtil.isTrue(params, 0);
        if (yes) {
            return params.get(1);
        } else {
            return params.get(2);
        }
    }
}
