/*
 * Returns what MD5.m32 produces for the first parameter read as a string; only that parameter is
 * used.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.MD5;
import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.List;

public class Md5_32 implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 1);
        String x = ParamsUtil.getString(params, 0);
        return MD5.m32(x);
    }
}
