/*
 * Computes the MD5 digest of a string and renders it as lowercase hex. m32 returns all 32 hex
 * characters. m16 returns the middle 16. Both return null when the digest cannot be computed.
 */
package com.gardelin.lib.vparser.util;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 输出32位MD5字符串
     */
    public static String m32(String s) {
        try {
            // getBytes() with no argument encodes with the platform default charset, so the same
            // text can hash differently under different defaults.
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的MessageDigest对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte yields two hex characters, high nibble first. The & 0xf after the
                // shift keeps only four bits, so a negative byte still indexes 0 to 15.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str).toLowerCase();
        } catch (Exception e) {
            // Failures are printed and turned into null, which m16 passes on unchanged.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 输出16位MD5字符串
     */
    public static String m16(String s) {
        String result = m32(s);
        if (result == null) {
            return null;
        }
        // Keeps hex characters 8 through 23, the middle half of the 32-character form.
        return result.substring(8, 24);
    }

    /**
     * 用来将字节转换成 16 进制表示的字符
     */
    public static final char hexDigits[] = {
            '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e',
            'f',
    };
}
