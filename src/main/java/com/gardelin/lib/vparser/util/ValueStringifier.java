/*
 * Converts values to text. Null becomes "", strings pass through, and booleans become "true" or
 * "false". Numbers are formatted with ValExp.DECIMAL_FORMAT. Anything else becomes JSON through
 * JsonCompat, with sorted keys. toParseString and toInlineString currently share the same
 * conversion.
 */
package com.gardelin.lib.vparser.util;

public final class ValueStringifier {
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
            // Up to 8 fraction digits with no grouping, e.g. 3.0 becomes "3".
            return ValExp.DECIMAL_FORMAT.get().format(((Number) value).doubleValue());
        }
        // Maps, collections and arrays are serialized as JSON, so a map of b to 1.0 and a to 2
        // yields {"a":2,"b":1}.
        return JsonCompat.toJsonString(value);
    }
}
