package com.gardelin.lib.vparser.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class ValueStringifier {
    /**
     * DecimalFormat is not thread-safe, hence one per thread. It gives up to 8 fraction digits
     * with no grouping, e.g. 3.0 becomes "3".
     */
    private static final ThreadLocal<DecimalFormat> DECIMAL_FORMAT =
            ThreadLocal.withInitial(() -> new DecimalFormat("0.########",
                    DecimalFormatSymbols.getInstance(Locale.ROOT)));

    private ValueStringifier() {
    }

    public static String toParseString(Object value) {
        return stringify(value);
    }

    public static String toInlineString(Object value) {
        return stringify(value);
    }

    private static String stringify(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "true" : "false";
        }
        if (value instanceof Number) {
            return DECIMAL_FORMAT.get().format(((Number) value).doubleValue());
        }
        // Maps, collections, arrays and other objects become JSON via JsonCompat.
        return JsonCompat.toJsonString(value);
    }
}
