/*
 * Returns a random double from 0 inclusive to 1 exclusive, ignoring all parameters.
 */
package com.gardelin.lib.vparser.method;

import java.util.List;

public class Random implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        return Math.random();
    }
}
