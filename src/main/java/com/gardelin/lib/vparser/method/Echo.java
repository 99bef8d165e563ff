/*
 * Returns the first parameter unchanged, or null when none is given.
 */
package com.gardelin.lib.vparser.method;

import java.util.List;

public class Echo implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        return params.isEmpty() ? null : params.get(0);
    }
}
