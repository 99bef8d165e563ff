/*
 * Reports whether any parameter is true by ParamsUtil.isTrue, stopping at the first one that is,
 * and false if none is.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;

public class Or implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 1);
        for (int i = 0; i < params.size(); i++) {
            if (ParamsUtil.isTrue(params, i)) {
                return true;
            }
        }
        return false;
    }
}
