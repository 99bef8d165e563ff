/*
 * Encodes the first parameter's UTF-8 bytes as Base64 and returns the result as a string, so hi
 * becomes aGk=.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class Base64Encode implements IMethod {
    @Override
    public Object execute(List<Object> params, IMethod.Context ctx) {
        ParamsUtil.verifySize(params, 1);
        String x = ParamsUtil.getString(params, 0);
        byte[] buf = Base64.encodeBase64(x.getBytes(StandardCharsets.UTF_8));
        // Base64 output is pure ASCII, so decoding it as US-ASCII is exact.
        return new String(buf, StandardCharsets.US_ASCII);
    }
}
