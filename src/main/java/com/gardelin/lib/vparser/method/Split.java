/*
 * Splits the first string on the regex in the second and returns the pieces as a list.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Split 將字串以指定的 java 正規化 pattern 切割，並轉成陣列回傳（去除結尾的空字串）
 */
public class Split implements IMethod {
    private final static String TAG = "Split";

    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 2);
        String text = ParamsUtil.getString(params, 0);
        String pat = ParamsUtil.getString(params, 1);
        Pattern pattern = Pattern.compile(pat);
        // Limit -1 keeps all pieces; the loop below trims trailing empties only, so a,b,, gives a
        // and b while ,a keeps its leading empty piece.
        String[] segments = pattern.split(text, -1);
        ArrayList<Object> result = new ArrayList<Object>(segments.length);
        for (String s : segments) {
            result.add(s);
        }
        // Empty input splits into one empty piece, so it ends as an empty list.
        while (!result.isEmpty() && ((String) result.get(result.size() - 1)).isEmpty()) {
            result.remove(result.size() - 1);
        }
        return result;
    }
}
