/*
 * Reads typed values from parameter lists and from key-value maps. The list readers take a value
 * by index, and several return 0, "" or an empty map when it is missing or unusable. The map
 * readers go through get, which passes string values to ValExp.exp with a context map before
 * conversion. collectNumbers flattens nested collections and object arrays into one list of
 * doubles. String output for other types is delegated to ValueStringifier.
 */
package com.gardelin.lib.vparser.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamsUtil {

	/**
	 * Appends numbers depth-first, so [1, ["2", [3]]] yields [1.0, 2.0, 3.0]. Null values,
	 * booleans, unparseable strings and other types add nothing, and an empty string adds 0.0.
	 */
	private static void collectInto(Object v, List<Double> out) {
		if (v == null) {
			return;
		}
		if (v instanceof Collection) {
			for (Object item : (Collection<?>) v) {
				collectInto(item, out);
			}
			return;
		}
		if (v instanceof Object[]) {
			for (Object item : (Object[]) v) {
				collectInto(item, out);
			}
			return;
		}
		if (v instanceof Number) {
			out.add(((Number) v).doubleValue());
			return;
		}
		if (v instanceof String) {
			String s = (String) v;
			if (TextUtils.isEmpty(s)) {
				out.add(0.0);
				return;
			}
			try {
				out.add(Double.parseDouble(s));
			} catch (NumberFormatException ignored) {
				// 无法解析则忽略该项
			}
			return;
		}
		// Boolean / 其他：忽略
	}

	/**
	 * 将参数按顺序展开为数字列表。
	 */
	public static List<Double> collectNumbers(List<Object> args) {
		ArrayList<Double> nums = new ArrayList<>();
		if (args == null) {
			return nums;
		}
		for (Object raw : args) {
			collectInto(raw, nums);
		}
		return nums;
	}

	/**
	 * Throws when params is null or has fewer than size entries; extra entries are allowed.
	 */
	public static void verifySize(List<Object> params, int size) {
		if (params == null || params.size() < size) {
			throw new IllegalArgumentException("参数长度不够");
		}
	}

	/**
	 * Only String values are routed through ValExp.exp with context; every other type is returned
	 * as stored.
	 */
	public static Object get(Map map, Map context, String key) {
		if (map == null || key == null) {
			return null;
		}
		Object val = map.get(key);
		if (val instanceof String) {
			return ValExp.exp(val.toString(), context);
		}
		return val;
	}

	/**
	 * Unlike getMap and getString, this calls params.get without a range check, so a bad index
	 * throws IndexOutOfBoundsException. An empty string gives 0.0 and an unparseable string gives
	 * null.
	 */
	public static Number getNumber(List<Object> params, int index) {
		Object v = params.get(index);
		if (v == null) {
			return null;
		}
		if (v instanceof Number) {
			return (Number) v;
		} else if (v instanceof String) {
			if (TextUtils.isEmpty((String) v)) {
				return 0.0d;
			}
			try {
				double d = Double.parseDouble((String) v);
				return d;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	@SuppressWarnings({"unchecked"})
	public static Map getMap(List<Object> params, int index) {
		if (params == null || index < 0 || index >= params.size()) {
			return new HashMap<>();
		}
		Object v = params.get(index);
		if (v instanceof Map) {
			return (Map) v;
		}
		if (v instanceof String) {
			try {
				Map map = new Gson().fromJson((String) v, Map.class);
				return map == null ? new HashMap<>() : map;
			} catch (Exception e) {
				return new HashMap<>();
			}
		}
		return new HashMap<>();
	}

	/**
	 * The typed list readers map a null from getNumber to zero; narrowing follows Number's
	 * conversions, e.g. 3.9 gives int 3.
	 */
	public static double getDouble(List<Object> params, int index) {
		Number number = getNumber(params, index);
		return number == null ? 0 : number.doubleValue();
	}

	public static float getFloat(List<Object> params, int index) {
		Number number = getNumber(params, index);
		return number == null ? 0 : number.floatValue();
	}

	public static int getInt(List<Object> params, int index) {
		Number number = getNumber(params, index);
		return number == null ? 0 : number.intValue();
	}

	public static short getShort(List<Object> params, int index) {
		Number number = getNumber(params, index);
		return number == null ? (short) 0 : number.shortValue();
	}

	public static long getLong(List<Object> params, int index) {
		Number number = getNumber(params, index);
		return number == null ? 0 : number.longValue();
	}

	/**
	 * Out-of-range indexes and null give "". Text, booleans, numbers and characters use their
	 * plain text. Maps, lists and other objects are rendered by ValueStringifier.
	 */
	public static String getString(List<Object> params, int index) {
		if (params == null || index < 0 || index >= params.size()) {
			return "";
		}
		Object value = params.get(index);
		if (value == null) {
			return "";
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "true" : "false";
		}
		if (value instanceof Number || value instanceof Character) {
			return value.toString();
		}
		return ValueStringifier.toInlineString(value);
	}

	public static boolean isEmpty(Collection c) {
		return c == null || c.size() == 0;
	}

	/**
	 * 按参数索引取布尔值。
	 */
	public static boolean isTrue(List<Object> params, int index) {
		// No range check: a bad index throws instead of returning false.
		return isTrue(params.get(index));
	}

	/**
	 * 单值语义与 isTrue(List,int) 一致：Boolean 直接返回；String 在 trim+小写后为 "1"/"true"/"on"/"yes"/"y" 时为 true；其余 false。
	 */
	public static boolean isTrue(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof String) {
			String s = ((String) v).trim().toLowerCase();
			return "1".equals(s) || "true".equals(s) || "on".equals(s) || "yes".equals(s) || "y".equals(s);
		}
		return false;
	}

	/**
	 * Here an empty or unparseable string makes getNumber return null, which these readers turn
	 * into 0.
	 */
	public static double getDouble(Map params, Map context, String key) {
		Number number = getNumber(params, context, key);
		return number == null ? 0 : number.doubleValue();
	}

	public static float getFloat(Map params, Map context, String key) {
		Number number = getNumber(params, context, key);
		return number == null ? 0 : number.floatValue();
	}

	public static int getInt(Map params, Map context, String key) {
		Number number = getNumber(params, context, key);
		return number == null ? 0 : number.intValue();
	}

	/**
	 * Returns the short value widened to int, unlike the list-based getShort.
	 */
	public static int getShort(Map params, Map context, String key) {
		Number number = getNumber(params, context, key);
		return number == null ? 0 : number.shortValue();
	}

	public static long getLong(Map params, Map context, String key) {
		Number number = getNumber(params, context, key);
		return number == null ? 0 : number.longValue();
	}

	public static Number getNumber(Map params, Map context, String key) {
		// Unlike the list-based getNumber, an empty string gives null rather than 0.0.
		Object v = get(params, context, key);
		if (v instanceof Number) {
			return (Number) v;
		} else if (v instanceof String) {
			if (TextUtils.isEmpty((String) v)) {
				return null;
			}
			try {
				return Double.parseDouble((String) v);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * defaultVal replaces only an empty result, and only when defaultVal is itself non-empty. A
	 * missing key renders as "" through ValueStringifier and so also falls back to the default.
	 */
	public static String getString(Map params, Map context, String key, String defaultVal) {
		Object value = get(params, context, key);
		if (value instanceof CharSequence) {
			String text = value.toString();
			return TextUtils.isEmpty(text) && !TextUtils.isEmpty(defaultVal) ? defaultVal : text;
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "true" : "false";
		}
		if (value instanceof Number || value instanceof Character) {
			return value.toString();
		}
		String renderedText = ValueStringifier.toInlineString(value);
		if (TextUtils.isEmpty(renderedText) && !TextUtils.isEmpty(defaultVal)) {
			return defaultVal;
		}
		return renderedText;
	}

	public static String getString(Map params, Map context, String key) {
		return getString(params, context, key, "");
	}

	/**
	 * Same accepted words as isTrue(Object), applied after get has passed string values through
	 * ValExp.exp.
	 */
	public static boolean isTrue(Map params, Map context, String key) {
		Object var = get(params, context, key);
		if (var instanceof Boolean) {
			return (boolean) var;
		} else if (var instanceof String) {
			String val = ((String) var).trim().toLowerCase();
			return "1".equals(val) || "true".equals(val) || "on".equals(val) || "yes".equals(val) || "y".equals(val);
		} else {
			return false;
		}
	}

}
