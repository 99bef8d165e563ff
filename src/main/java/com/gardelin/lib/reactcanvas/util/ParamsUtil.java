/*
 * Pulls typed values out of loosely typed parameters, either from a list by position or from a map
 * by key, coercing strings, numbers and booleans to the requested type. Map lookups all pass
 * through get, which resolves string values against a variables map with VParser before any
 * coercion. Every numeric getter routes through a getNumber overload, so numeric strings become
 * doubles first and are then narrowed. Unconvertible values raise IllegalArgumentException, while
 * isTrue falls back to false; verifySize can be called first so later index reads stay in range.
 */
package com.gardelin.lib.reactcanvas.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gardelin.lib.vparser.VParser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ParamsUtil {

    /**
     * 校验参数
     *
     * @param params 参数
     * @param size   期望的长度
     */
    public static void verifySize(List<Object> params, int size) {
        // Only a lower bound is checked: a list longer than size passes, so extra parameters are
        // tolerated.
        if (params == null || params.size() < size) {
            throw new IllegalArgumentException("参数长度不够");
        }
    }

    public static String getString(List<Object> params, int index) {
        Object object = params.get(index);
        if (object instanceof CharSequence) {
            return object.toString();
        } else if (object instanceof Number || object instanceof Character) {
            return object.toString();
        } else if (object instanceof Boolean) {
            // Booleans are written as "1"/"0" rather than "true"/"false", matching the strings
            // isTrue accepts back.
            return (boolean) object ? "1" : "0";
        }
        // A null element also lands here, since instanceof is false for null.
        throw new IllegalArgumentException("类型异常");
    }

    public static Map getMap(List<Object> params, int index) {
        Object object = params.get(index);
        if (object instanceof Map) {
            return (Map) object;
        } else if (object instanceof String) {
            // A JSON string is parsed into a Map by Gson; with Map.class as target, JSON numbers
            // arrive as Double values.
            return new Gson().fromJson((String) object, Map.class);
        }
        throw new IllegalArgumentException("类型异常");
    }

    public static Number getNumber(List<Object> params, int index) {
        Object object = params.get(index);
        if (object instanceof Number) {
            return (Number) object;
        } else if (object instanceof String) {
            // Strings always parse as double, so "3.9" read through getInt gives 3.9 then
            // truncates to 3; a non-numeric string throws NumberFormatException.
            return Double.parseDouble((String) object);
        }
        throw new IllegalArgumentException("类型异常");
    }

    public static int getInt(List<Object> params, int index) {
        return getNumber(params, index).intValue();
    }

    public static double getDouble(List<Object> params, int index) {
        return getNumber(params, index).doubleValue();
    }

    public static float getFloat(List<Object> params, int index) {
        return getNumber(params, index).floatValue();
    }

    public static short getShort(List<Object> params, int index) {
        return getNumber(params, index).shortValue();
    }

    public static long getLong(List<Object> params, int index) {
        return getNumber(params, index).longValue();
    }


    /**
     * Never throws for type: anything other than a Boolean, a "1"/"true" string (trimmed, any
     * case, e.g. " TRUE ") or a number is false.
     */
    public static boolean isTrue(List<Object> params, int index) {
        Object object = params.get(index);
        boolean isTrue = false;
        if (object instanceof Boolean) {
            isTrue = (Boolean) object;
        } else if (object instanceof String) {
            String string = ((String) object);
            string = string.trim().toLowerCase();
            if ("1".equals(string) || "true".equals(string)) {
                isTrue = true;
            }
        } else if (object instanceof Number) {
            Number number = (Number) object;
            // Compares the truncated int value, so 1.5 also counts as true while 2 and 0.9 do not.
            if (number.intValue() == 1) {
                isTrue = true;
            }
        }
        return isTrue;
    }

    public static boolean isTrue(Map global, Map vars, String key) {
        Object object = get(global, vars, key);
        boolean isTrue = false;
        if (object instanceof Boolean) {
            isTrue = (Boolean) object;
        } else if (object instanceof String) {
            String string = ((String) object);
            string = string.trim().toLowerCase();
            if ("1".equals(string) || "true".equals(string)) {
                isTrue = true;
            }
        } else if (object instanceof Number) {
            Number number = (Number) object;
            if (number.intValue() == 1) {
                isTrue = true;
            }
        }
        return isTrue;
    }

    /**
     * A null map or key yields null, which callers then treat as a missing value.
     */
    public static Object get(Map global, Map vars, String key) {
        if (global == null || key == null) {
            return null;
        }
        Object object = global.get(key);
        if (object instanceof String) {
            // Only string values are resolved against vars; other values are returned unchanged.
            object = VParser.parseObj(object.toString(), vars);
        }
        return object;
    }

    public static String getString(Map global, Map vars, String key, String defValue) {
        Object object = get(global, vars, key);
        if (object instanceof CharSequence) {
            String result = object.toString();
            // An empty string is replaced by defValue only when defValue itself is non-empty.
            if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(defValue)) {
                result = defValue;
            }
            return result;
        } else if (object instanceof Number || object instanceof Character) {
            return object.toString();
        } else if (object instanceof Boolean) {
            return (boolean) object ? "1" : "0";
        }
        // A missing key reaches here as null, so it returns defValue, or throws when defValue is
        // empty.
        if (!TextUtils.isEmpty(defValue)) {
            return defValue;
        }
        throw new IllegalArgumentException("类型异常");
    }

    public static String getString(Map global, Map vars, String key) {
        // Passing "" means a missing key throws instead of yielding an empty string.
        return getString(global, vars, key, "");
    }


    public static Number getNumber(Map global, Map vars, String key) {
        Object object = get(global, vars, key);
        if (object instanceof Number) {
            return (Number) object;
        } else if (object instanceof String) {
            return Double.parseDouble((String) object);
        }
        throw new IllegalArgumentException("类型异常");
    }

    public static int getInt(Map global, Map vars, String key) {
        return getNumber(global, vars, key).intValue();
    }

    public static long getLong(Map global, Map vars, String key) {
        return getNumber(global, vars, key).longValue();
    }

    /**
     * The value is narrowed to short and then widened back to int, so 70000 comes back as 4464.
     */
    public static int getShort(Map global, Map vars, String key) {
        return getNumber(global, vars, key).shortValue();
    }

    public static float getFloat(Map global, Map vars, String key) {
        return getNumber(global, vars, key).floatValue();
    }

    public static double getDouble(Map global, Map vars, String key) {
        return getNumber(global, vars, key).doubleValue();
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }
}
