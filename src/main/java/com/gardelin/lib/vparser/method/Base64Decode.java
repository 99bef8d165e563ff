/*
 * Decodes the first parameter from Base64 with commons-codec and returns the decoded bytes read as
 * a UTF-8 string.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class Base64Decode implements IMethod {
    private final static String TAG = "Base64Decode";

    @Override
    public Object execute(List<Object> params, IMethod.Context ctx) {
        ParamsUtil.verifySize(params, 1);
        String base64Content = ParamsUtil.getString(params, 0);
        byte[] buf = Base64.decodeBase64(base64Content);
        // Byte sequences that are not valid UTF-8 become the replacement character instead of
        // raising an error.
        return new String(buf, StandardCharsets.UTF_8);
    }
}
