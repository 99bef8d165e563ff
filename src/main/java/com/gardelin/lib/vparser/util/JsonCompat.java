/*
 * Converts values into a stable JSON form for Gson. normalize walks maps, collections and arrays
 * recursively. Integral floating values become longs, so 3.0 prints as 3. Map keys become strings
 * sorted in string order, so equal maps serialize identically. toJsonString runs normalize and
 * then Gson.
 */
package com.gardelin.lib.vparser.util;

import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class JsonCompat {
    private static final Gson GSON = new Gson();

    private JsonCompat() {
    }

    public static Object normalize(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            // Only finite whole numbers convert; 2.5, NaN and infinities keep their original boxed
            // type.
            if (Double.isFinite(d) && d == (long) d) {
                return (long) d;
            }
            return value;                                // 保留原 Double / Float，小数或 NaN/Inf
        }
        if (value instanceof Map<?, ?>) {
            ArrayList<Map.Entry<?, ?>> entries = new ArrayList<>(((Map<?, ?>) value).entrySet());
            // Keys are compared through String.valueOf, so mixed key types sort by their text form
            // and a null key reads as "null".
            entries.sort((left, right) -> String.valueOf(left.getKey()).compareTo(String.valueOf(right.getKey())));
            LinkedHashMap<String, Object> normalized = new LinkedHashMap<>(entries.size());
            for (Map.Entry<?, ?> entry : entries) {
                normalized.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return normalized;
        }
        if (value instanceof Collection<?>) {
            ArrayList<Object> normalized = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                normalized.add(normalize(item));
            }
            return normalized;
        }
        // Reflection handles primitive arrays as well, turning for example int[] {1, 2} into a
        // list of boxed values.
        if (value.getClass().isArray()) {
            int length = Array.getLength(value);
            ArrayList<Object> normalized = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                normalized.add(normalize(Array.get(value, i)));
            }
            return normalized;
        }
        return value;
    }

    public static String toJsonString(Object value) {
        return GSON.toJson(normalize(value));
    }
}
