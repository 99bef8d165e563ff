/*
 * Formats the first parameter as text with the DecimalFormat pattern in the second, with US
 * symbols so the decimal separator is a dot.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ParamsUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ParseNumber implements IMethod {
    @Override
    public Object execute(List<Object> params, Context ctx) {
        ParamsUtil.verifySize(params, 2);
        Number x = ParamsUtil.getNumber(params, 0);
        if (x == null) return null;
        double y = x.doubleValue();
        String fmt = ParamsUtil.getString(params, 1);
        // Pattern 0 casts to int, which truncates, so 2.7 gives 2 where DecimalFormat would round
        // it to 3.
        if (Objects.equals(fmt, "0")) return "" +  (int)y;
        DecimalFormat format = new DecimalFormat(fmt, DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(y);
    }
}
