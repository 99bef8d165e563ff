/*
 * Resolves ${...} placeholders and dotted or bracketed paths against nested maps, lists and
 * arrays, and supplies the @-prefixed built-in roots such as @time, @app, @env and @device that a
 * path may start from. exp scans a string for placeholders and hands each inner path to value,
 * which tokenizes it, takes its root from the variable map, the @self alias or a built-in
 * provider, and then walks the remaining segments. Built-in providers live in two static maps:
 * registered ones hide the defaults set up by the static initializer, and each default merges
 * host-injected maps from the setHost methods over its own values. getPath, setPath and removePath
 * share one strict path syntax, and the two writers rebuild the containers along the path instead
 * of mutating them. set and remove each parse paths their own way and change the given map in
 * place.
 */
package com.gardelin.lib.vparser.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;

import com.gardelin.lib.vparser.VParserBuiltinProvider;
import com.gardelin.lib.vparser.VParserRuntime;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so the provider maps and the HOST_* fields are shared by every caller
 * in the process.
 */
public class ValExp {

    /**
     * Providers registered through addBuiltinValue; getBuiltinProvider checks this map first, so
     * an entry here hides a default with the same key. ConcurrentHashMap lets registration happen
     * on other threads while expressions are being evaluated.
     */
    private static final Map<String, VParserBuiltinProvider> BUILTIN_PROVIDERS = new ConcurrentHashMap<>();
    /**
     * Filled once by the static initializer; clearBuiltinValues leaves it alone, so the four
     * default roots stay resolvable after a clear.
     */
    private static final Map<String, VParserBuiltinProvider> DEFAULT_BUILTIN_PROVIDERS = new ConcurrentHashMap<>();

    /**
     * Host overrides, each stored by its setter as a shallow LinkedHashMap copy and merged last
     * into the matching default provider's result; null means no override. volatile makes a
     * replacement visible to threads that are evaluating.
     */
    private static volatile Map<String, Object> HOST_TIME_INFO = null;
    private static volatile Map<String, Object> HOST_APP_INFO = null;
    private static volatile Map<String, Object> HOST_ENV_INFO = null;
    private static volatile Map<String, Object> HOST_DEVICE_INFO = null;

    private static final String TAG = "ValExp";
    /**
     * Matches one ${...} whose body contains no braces or dollar signs, so in ${a${b}} only the
     * inner ${b} matches; group 1 is the path handed to value.
     */
    protected static final Pattern P_VAL = Pattern.compile("\\$\\{([^\\{\\}\\$]+)\\}");
    /**
     * Matches one bracketed segment such as [0] or [name] and captures the text between the
     * brackets, which may be empty.
     */
    protected static final Pattern P_KEY = Pattern.compile("\\[([^\\[\\]]*)\\]");

    /**
     * Per-thread because DecimalFormat instances are not thread-safe. The pattern keeps up to
     * eight fraction digits and drops trailing zeros, and US symbols force a '.' separator, so
     * 2.50 formats as 2.5 and 3.0 as 3.
     */
    public static final ThreadLocal<DecimalFormat> DECIMAL_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("0.########", DecimalFormatSymbols.getInstance(Locale.US)));

    static {
        // 时间 provider 每次调用都会重新采样当前时间，因此这里必须是 lambda 形式。
        DEFAULT_BUILTIN_PROVIDERS.put("@time", () -> {
            // LinkedHashMap keeps keys in insertion order, with the sampled defaults ahead of any
            // host keys.
            Map<String, Object> values = new LinkedHashMap<>();

            values.put("nowMs", System.currentTimeMillis());
            values.put("timeZoneId", TimeZone.getDefault().getID());
            values.put("locale", buildLocaleId(Locale.getDefault()));

            // Host values are merged after the sampled ones, so a host map containing nowMs
            // replaces the live timestamp with its fixed value.
            if (HOST_TIME_INFO != null) {
                values.putAll(HOST_TIME_INFO);
            }

            return values;
        });

        // Each call builds a fresh map, so host info set after startup is picked up on the next
        // lookup.
        DEFAULT_BUILTIN_PROVIDERS.put("@app", () -> createDefaultAppValue());
        DEFAULT_BUILTIN_PROVIDERS.put("@env", () -> createDefaultEnvValue());
        DEFAULT_BUILTIN_PROVIDERS.put("@device", () -> createDefaultDeviceValue());
    }

    /**
     * 注册内置变量 provider，例如：@app、@device、@env、@time
     * provider 每次调用应返回当前值。
     */
    public static void addBuiltinValue(String key, VParserBuiltinProvider provider) {
        // Keys must pass isBuiltinRoot, so app (no @), @self, @last or @app.name are ignored
        // without error, and so is a null provider.
        if (!isBuiltinRoot(key) || provider == null) {
            return;
        }
        // Replaces any earlier registration under this key and, through the lookup order, also
        // shadows the default.
        BUILTIN_PROVIDERS.put(key, provider);
    }

    public static void addBuiltinValues(Map<String, ? extends VParserBuiltinProvider> providers) {
        if (providers == null || providers.isEmpty()) {
            return;
        }

        // Each entry goes through addBuiltinValue, so invalid keys are skipped one at a time
        // rather than the whole map being rejected.
        for (Map.Entry<String, ? extends VParserBuiltinProvider> entry : providers.entrySet()) {
            ValExp.addBuiltinValue(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The deprecated methods forward unchanged to addBuiltinValue, addBuiltinValues,
     * clearBuiltinValues and removeBuiltinValue.
     */
    @Deprecated
    public static void addInnerParam(String key, VParserBuiltinProvider provider) {
        addBuiltinValue(key, provider);
    }

    @Deprecated
    public static void addInnerParams(Map<String, ? extends VParserBuiltinProvider> providers) {
        addBuiltinValues(providers);
    }

    /**
     * Gives getPath an index-addressable view: a List is returned as is, an Object[] is wrapped by
     * Arrays.asList, and any other Collection is copied in iteration order. Anything else yields
     * null, which ends the path step.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List asList(Object source) {
        if (source instanceof List) {
            return (List) source;
        } else if (source instanceof Object[]) {
            return Arrays.asList((Object[]) source);
        } else if (source instanceof Collection) {
            return new ArrayList<>((Collection<?>) source);
        }

        return null;
    }

    /**
     * Prefers the BCP 47 tag, such as en-US; the fallback turns the underscore form of
     * Locale.toString, like zh_CN, into zh-CN. A null locale gives an empty string.
     */
    private static String buildLocaleId(Locale locale) {
        if (locale == null) {
            return "";
        }

        String tag = locale.toLanguageTag();

        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }

        return locale.toString().replace('_', '-');
    }

    /**
     * 清空全部内置变量 provider，不清空宿主注入值。
     */
    public static void clearBuiltinValues() {
        // Only registered providers are removed; the defaults and the HOST_* overrides stay.
        BUILTIN_PROVIDERS.clear();
    }

    /**
     * 清空内置变量信息
     */
    public static void clearHostInfo() {
        // After this, each provider returns only its own derived values.
        HOST_TIME_INFO = null;
        HOST_APP_INFO = null;
        HOST_ENV_INFO = null;
        HOST_DEVICE_INFO = null;
    }

    @Deprecated
    public static void clearInnerParams() {
        clearBuiltinValues();
    }

    @SuppressWarnings("DataFlowIssue")
    private static Object createDefaultAppValue() {
        Map<String, Object> values = new LinkedHashMap<>();
        String language = buildLocaleId(Locale.getDefault());

        values.put("platform", "android");

        Context context = VParserRuntime.applicationContext();

        if (context == null) {
            values.put("name", "");
            values.put("versionName", "");
            values.put("buildNumber", "");
            values.put("appId", "");
            values.put("language", language);
        } else {
            values.put("appId", context.getPackageName());
            values.put("name", readApplicationName(context));
            values.put("versionName", readVersionName(context));
            values.put("buildNumber", readBuildNumber(context));
            values.put("language", language);
        }

        if (HOST_APP_INFO != null) {
            values.putAll(HOST_APP_INFO);
        }

        return values;
    }

    /**
     * Each Build field is null-checked, so these entries are always Strings; the host device map
     * is merged last and wins on key clashes.
     */
    private static Object createDefaultDeviceValue() {
        Map<String, Object> values = new LinkedHashMap<>();
        String language = buildLocaleId(Locale.getDefault());

        values.put("osName", "Android");
        values.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        values.put("brand", Build.BRAND == null ? "" : Build.BRAND);
        values.put("model", Build.MODEL == null ? "" : Build.MODEL);
        values.put("isTablet", isTabletDevice());
        values.put("language", language);

        if (HOST_DEVICE_INFO != null) {
            values.putAll(HOST_DEVICE_INFO);
        }

        return values;
    }

    /**
     * debug comes from the running app's FLAG_DEBUGGABLE; without a context it stays false and
     * name reports release. A host env map containing name or debug replaces the derived values.
     */
    private static Object createDefaultEnvValue() {
        Map<String, Object> values = new LinkedHashMap<>();
        boolean debug = false;

        Context context = VParserRuntime.applicationContext();

        if (context != null) {
            debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        values.put("name", debug ? "debug" : "release");
        values.put("debug", debug);

        if (HOST_ENV_INFO != null) {
            values.putAll(HOST_ENV_INFO);
        }

        return values;
    }

    /**
     * Recursive helper of removePath. Each level it changes is copied first (Map into
     * LinkedHashMap, List or Object[] into ArrayList) and only the copy is edited, so the caller's
     * structures stay as they were. When a segment cannot be followed, because of a wrong
     * container type, a missing key or an index out of range, current is returned as it came,
     * which turns a bad path into a no-op.
     */
    private static Object deletePath(Object current, List<Seg> segments, int index) {
        Seg seg = segments.get(index);
        boolean last = index == segments.size() - 1;

        if (seg.kind == Seg.KEY) {
            if (!(current instanceof Map)) {
                return current;
            }

            // containsKey rather than get, so a key mapped to null is still removed.
            if (!((Map<?, ?>) current).containsKey(seg.key)) {
                return current;
            }

            Map<Object, Object> work = new LinkedHashMap<>((Map<?, ?>) current);

            if (last) {
                work.remove(seg.key);
            } else {
                work.put(seg.key, deletePath(work.get(seg.key), segments, index + 1));
            }

            return work;
        }

        List<Object> list;

        if (current instanceof List) {
            list = new ArrayList<>((List<?>) current);
        } else if (current instanceof Object[]) {
            list = new ArrayList<>(Arrays.asList((Object[]) current));
        } else {
            return current;
        }

        // [@last] resolves to size - 1, which is -1 for an empty list, and the range check then
        // returns current unchanged.
        int target = seg.kind == Seg.LAST ? list.size() - 1 : seg.index;

        if (target < 0 || target >= list.size()) {
            return current;
        }

        // Removing shifts later elements left: deleting [1] from [a, b, c] gives [a, c].
        if (last) {
            list.remove(target);
        } else {
            list.set(target, deletePath(list.get(target), segments, index + 1));
        }

        return list;
    }

    /**
     * Segment produced by parsePathSegments for set; only a bracket holding digits becomes an
     * index segment, everything else is a key.
     */
    public static final class PathSeg {

        /** 标记是否为下标段 */
        final boolean isIndex;

        /** 非下标段的 key 名称 */
        final String key;

        /** 下标段的数字 */
        final int index;

        public PathSeg(boolean isIndex, String key, int index) {
            this.isIndex = isIndex;
            this.key = key;
            this.index = index;
        }

        /** 返回当前段对应的 Map key */
        public String mapKey() {
            // Lets an index segment address a Map as well: [2] on a map uses the key "2".
            return isIndex ? String.valueOf(index) : key;
        }
    }

    public static final class PathTok {
        final String value;
        /** 标记该段是否是通过中括号的方式书写的 **/
        final boolean bracket;

        /**
         * @param value   纯路径文本，不包含中括号
         * @param bracket 该段是否以中括号形式书写
         */
        public PathTok(String value, boolean bracket) {
            this.value = value;
            this.bracket = bracket;
        }
    }

    /**
     * Strict segment used by getPath, setPath and removePath. kind is KEY, INDEX or LAST; key
     * holds a value only for KEY and index only for INDEX, with the others left at null or -1.
     */
    public static final class Seg {
        static final int KEY = 0;
        static final int INDEX = 1;
        /** 标记当前段是使用 [@last] 方式书写 */
        static final int LAST = 2;
        final int kind;
        final String key;
        final int index;

        public Seg(int kind, String key, int index) {
            this.kind = kind;
            this.key = key;
            this.index = index;
        }
    }

    /**
     * 单次表达式求值范围，用于在一次求值过程中缓存内置变量值。
     */
    public static final class BuiltinScope {
        /**
         * resolvedKeys is kept apart from cachedValues so that a provider that returned null is
         * also not called a second time within the scope.
         */
        private final Set<String> resolvedKeys = new HashSet<>();
        private final Map<String, Object> cachedValues = new HashMap<>();

        public Object resolve(String key, VParserBuiltinProvider provider) {
            if (resolvedKeys.contains(key)) {
                return cachedValues.get(key);
            }

            Object value = provider == null ? null : provider.get();

            resolvedKeys.add(key);

            if (value != null) {
                cachedValues.put(key, value);
            }

            return value;
        }
    }

    /**
     * 逐层删除 map 中指定 key 的属性
     *
     * @param exp  key 的逐层描述，以 . 或 [] 作为路径分隔符
     * @param vels 待删除的目标
     */
    public static void remove(String exp, Map vels) {
        // Changes vels in place, unlike removePath.
        if (TextUtils.isEmpty(exp)) {
            return;
        } else if (vels == null) {
            return;
        }

        try {
            // Brackets are flattened into dots, so a[0].b becomes a.0.b and splits into a, 0, b;
            // backslash escapes are not recognized here.
            exp = exp.replaceAll("\\[", ".").replaceAll("\\]", "");
            String[] list = exp.split("\\.");

            if (list.length == 0) {
                return;
            }

            Object parent = vels;

            // Walks every part except the last to reach the parent. A numeric part indexes a List,
            // and a missing key or bad index ends the call; a parent that is neither Map nor List
            // is kept, and the final step then does nothing.
            for (int i = 0; i < list.length - 1; i++) {
                String item = list[i];

                if (parent instanceof Map map) {
                    parent = map.get(item);
                } else if (parent instanceof List array) {
                    // parseNum gives -1 for non-numeric text, which fails the range check.
                    int pos = parseNum(item);

                    if (pos >= 0 && pos < array.size()) {
                        parent = array.get(pos);
                    } else {
                        parent = null;
                    }
                }

                if (parent == null) {
                    return;
                }
            }

            String key = list[list.length - 1];

            if (TextUtils.isEmpty(key)) {
                return;
            }

            // On a List the last part must be a valid index; remove(int) removes by position and
            // shifts later elements left.
            if (parent instanceof Map map) {
                map.remove(key);
            } else if (parent instanceof List array) {
                int pos = parseNum(key);

                if (pos >= 0 && pos < array.size()) {
                    array.remove(pos);
                }
            }
        } catch (Exception e) {
            // Exceptions, for example from an unmodifiable container, are printed and swallowed,
            // so the caller is never told the removal failed.
            e.printStackTrace();
        }
    }

    public static void removeBuiltinValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Only the registered provider is dropped; a default with the same key becomes visible
        // again.
        BUILTIN_PROVIDERS.remove(key);
    }

    @Deprecated
    public static void removeInnerParam(String key) {
        removeBuiltinValue(key);
    }

    /**
     * 按照 .key、[]、[@last] 格式逐层读取容器中指定路径的属性，路径无效时返回 null。
     *
     * @param container 需要读取的属性容器
     * @param path      需要读取的层级路径
     * @return 路径指向的属性
     */
    public static Object getPath(Object container, String path) {
        // null is returned for a null path, a missing key, a non-container step or an index out of
        // range, so a stored null cannot be told apart from a missing one. A path with no tokens
        // returns container itself.
        if (path == null) {
            return null;
        }

        Object current = container;

        for (Seg seg : parseStrictSegs(path)) {
            if (current == null) {
                return null;
            }

            // A KEY segment needs a Map. Digits written after a dot, as in a.0, stay a KEY here
            // and do not index a list.
            if (seg.kind == Seg.KEY) {
                if (!(current instanceof Map)) {
                    return null;
                }

                current = ((Map<?, ?>) current).get(seg.key);
                continue;
            }

            // Lists, arrays and other collections are indexed through asList: items[@last] on [x,
            // y, z] gives z, while an empty list makes target -1 and null is returned.
            List<?> list = asList(current);

            if (list == null) {
                return null;
            }

            int target = seg.kind == Seg.LAST ? list.size() - 1 : seg.index;

            if (target < 0 || target >= list.size()) {
                return null;
            }

            current = list.get(target);
        }

        return current;
    }

    /**
     * 删除 Map 或 List 中指定路径的属性
     *
     * @param path       例如：[1].user.list[0]、user.roles[@last]
     * @param container  需要删除的目标容器
     * @return 裁剪后的属性，如果属性出现变更，则直接返回新值
     */
    public static Object removePath(Object container, String path) {
        // Returns either container itself or a rebuilt copy, and the argument is never modified,
        // so callers must use the return value. Example: user.roles[@last] on {user={roles=[a,
        // b]}} returns a new {user={roles=[a]}}.
        if (path == null) {
            return container;
        }

        List<Seg> list = parseStrictSegs(path);

        if (list.isEmpty()) {
            return container;
        }

        return deletePath(container, list, 0);
    }

    private static Object resolveBuiltinRoot(String key, BuiltinScope scope) {
        // Without a scope the provider runs on every call.
        VParserBuiltinProvider provider = getBuiltinProvider(key);

        if (provider == null) {
            return null;
        }

        return scope != null ? scope.resolve(key, provider) : provider.get();
    }

    /**
     * 逐层深入到指定层级中，并将该层级的内容更新为 value
     *
     * @param path 以 . 或 [] 为分隔符的路径描述，不支持 [@last]
     * @param vels 需要更新的属性容器
     * @param v    新的属性内容
     */
    @SuppressWarnings("unchecked")
    public static void set(String path, Map vels, Object v) {
        if (TextUtils.isEmpty(path)) {
            return;
        } else if (vels == null) {
            return;
        }

        try {
            // parsePathSegments treats only bracketed digits as an index; dotted digits like a.2
            // stay keys, and [@last] becomes the plain key @last.
            List<PathSeg> segments = parsePathSegments(path);
            if (segments.isEmpty()) {
                return;
            }
            Object parent = vels;
            // Each intermediate step creates whatever the next segment needs, a list before an
            // index segment or a map before a key. So set("a[0].b", emptyMap, 1) builds
            // {a=[{b=1}]}.
            for (int i = 0; i < segments.size() - 1; i++) {
                PathSeg cur = segments.get(i);
                PathSeg next = segments.get(i + 1);
                if (parent instanceof List list) {
                    // A list can be stepped into only by a non-negative index segment; a key
                    // segment here ends the write without a change.
                    if (!cur.isIndex || cur.index < 0) {
                        return;
                    }
                    // 自动扩容 list 到指定下标
                    while (list.size() <= cur.index) {
                        // Padding fills every missing slot, not only the target one, with the
                        // container type of the next segment: reaching [2] of an empty list before
                        // a key segment adds three empty maps.
                        Object placeholder = next.isIndex ? new ArrayList<>() : new HashMap<>();
                        list.add(placeholder);
                    }
                    Object child = list.get(cur.index);
                    // 如果中间节点类型不对，则强制覆写为下一段期望的容器类型
                    if (!(child instanceof Map) && !(child instanceof List)) {
                        child = next.isIndex ? new ArrayList<>() : new HashMap<>();
                        list.set(cur.index, child);
                    }
                    parent = child;
                    continue;
                }
                if (!(parent instanceof Map map)) {
                    return;
                }
                // An index segment on a map uses its number as a string key, so a[1] on a map goes
                // through key "1".
                String key = cur.mapKey();
                Object child = map.get(key);
                // 如果中间节点类型不对，则强制覆写为下一段期望的容器类型
                if (!(child instanceof Map) && !(child instanceof List)) {
                    child = next.isIndex ? new ArrayList<>() : new HashMap<>();
                    map.put(key, child);
                }
                parent = child;
            }
            PathSeg last = segments.get(segments.size() - 1);
            if (parent instanceof List list) {
                if (!last.isIndex || last.index < 0) {
                    return;
                }
                // The final write pads with empty maps up to the index and then appends or
                // replaces: writing list[3] on [x] gives [x, {}, {}, v].
                while (list.size() < last.index) {
                    list.add(new HashMap<>());
                }
                if (list.size() == last.index) {
                    list.add(v);
                } else {
                    list.set(last.index, v);
                }
            } else if (parent instanceof Map map) {
                // On a map the value is put without conditions, replacing any existing entry.
                map.put(last.mapKey(), v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setHostAppInfo(Map<String, Object> info) {
        // A shallow copy is stored, so later edits to the caller's map do not show up; null
        // removes this override.
        HOST_APP_INFO = info == null ? null : new LinkedHashMap<>(info);
    }

    public static void setHostDeviceInfo(Map<String, Object> info) {
        HOST_DEVICE_INFO = info == null ? null : new LinkedHashMap<>(info);
    }

    public static void setHostEnvInfo(Map<String, Object> info) {
        HOST_ENV_INFO = info == null ? null : new LinkedHashMap<>(info);
    }

    /**
     * 设置宿主注入的 @time 信息。
     *
     * 宿主值用于覆盖内置变量默认值。
     */
    public static void setHostTimeInfo(Map<String, Object> info) {
        HOST_TIME_INFO = info == null ? null : new LinkedHashMap<>(info);
    }

    /**
     * 按照 .key、[]、[@last] 格式逐层更新层级中指定 key 的属性，成功则返回新属性，失败返回原属性。
     *
     * @param path      需要更新的层级路径
     * @param container 当前需要更新的属性容器
     * @param value     新值
     * @return 如果属性出现变更，则直接返回新值
     */
    public static Object setPath(Object container, String path, Object value) {
        // Like removePath, the container is never changed in place; the result shares untouched
        // branches with it, so the caller must keep the returned value.
        if (path == null) {
            return container;
        }

        List<Seg> list = parseStrictSegs(path);

        if (list.isEmpty()) {
            return container;
        }

        return writePath(container, list, 0, value);
    }

    /**
     * Splits a path at dots and brackets while honoring backslash escapes. Outside brackets a
     * backslash before . [ ] or \ makes that character literal, so a\.b is the single token a.b;
     * before any other character the backslash is kept. Inside brackets any escaped character is
     * literal and dots do not split, so [x.y] is one token. Empty tokens, as from a..b or [], are
     * dropped.
     */
    private static List<PathTok> tokenizePath(String path) {
        List<PathTok> tokens = new ArrayList<>();
        StringBuilder buf = new StringBuilder();
        int n = path.length();
        int i = 0;
        boolean hasToken = false;

        while (i < n) {
            char c = path.charAt(i);

            if (c == '\\') {
                if (i + 1 < n) {
                    char next = path.charAt(i + 1);

                    if (next == '.' || next == '[' || next == ']' || next == '\\') {
                        buf.append(next);
                        hasToken = true;
                        i += 2;
                        continue;
                    }
                }

                buf.append(c);
                hasToken = true;
                i++;
                continue;
            }

            if (c == '.') {
                if (hasToken) {
                    tokens.add(new PathTok(buf.toString(), false));
                }

                buf.setLength(0);
                hasToken = false;
                i++;
                continue;
            }

            if (c == '[') {
                if (hasToken) {
                    tokens.add(new PathTok(buf.toString(), false));
                }

                buf.setLength(0);
                i++;

                StringBuilder inner = new StringBuilder();

                // An unclosed bracket runs to the end of the string, so a[0 still yields the
                // bracket token 0.
                while (i < n && path.charAt(i) != ']') {
                    if (path.charAt(i) == '\\' && i + 1 < n) {
                        inner.append(path.charAt(i + 1));
                        i += 2;
                    } else {
                        inner.append(path.charAt(i));
                        i++;
                    }
                }

                if (inner.length() > 0) {
                    tokens.add(new PathTok(inner.toString(), true));
                }

                if (i < n) {
                    i++;
                }

                // No dot is needed after a bracket: a[0]b gives the tokens a, 0 and b.
                hasToken = false;
                continue;
            }

            buf.append(c);
            hasToken = true;
            i++;
        }

        if (hasToken) {
            tokens.add(new PathTok(buf.toString(), false));
        }

        return tokens;
    }

    private static List<String> tokenizePathKeys(String src) {
        // The bracket flag is dropped here, so value cannot tell [0] from .0 and treats both as an
        // index.
        List<PathTok> tokens = tokenizePath(src);
        List<String> keys = new ArrayList<>(tokens.size());

        for (PathTok t : tokens) {
            keys.add(t.value);
        }

        return keys;
    }

    /**
     * Recursive builder for setPath. A KEY segment turns a non-map into a new map and an index
     * segment turns a non-list into a new list, so setPath(null, "a[1].b", v) produces {a=[null,
     * {b=v}]}.
     */
    private static Object writePath(Object current, List<Seg> segments, int index, Object value) {
        Seg seg = segments.get(index);
        boolean last = index == segments.size() - 1;

        if (seg.kind == Seg.KEY) {
            Map<Object, Object> map = current instanceof Map
                    ? new LinkedHashMap<>((Map<?, ?>) current)
                    : new LinkedHashMap<>();

            map.put(
                    seg.key,
                    last ? value : writePath(map.get(seg.key), segments, index + 1, value)
            );

            return map;
        }

        List<Object> list;

        if (current instanceof List) {
            list = new ArrayList<>((List<?>) current);
        } else if (current instanceof Object[]) {
            list = new ArrayList<>(Arrays.asList((Object[]) current));
        } else {
            list = new ArrayList<>();
        }

        // [@last] overwrites the last element, or slot 0 of an empty list, and never appends:
        // writing [@last] on [a, b] gives [a, v].
        int target = seg.kind == Seg.LAST ? (list.isEmpty() ? 0 : list.size() - 1) : seg.index;

        if (target < 0) {
            return current;
        }

        // Gaps are filled with null, whereas set pads with empty maps.
        while (list.size() <= target) {
            list.add(null);
        }

        list.set(target, last ? value : writePath(list.get(target), segments, index + 1, value));

        return list;
    }

    public static Object exp(String exp, Map vels) {
        // No scope is passed, so each built-in placeholder calls its provider again.
        return exp(exp, vels, null);
    }

    /**
     * 替换 exp 中的全部 ${...} 占位；整个表达式只有一个占位时，直接返回其原始值。
     */
    public static Object exp(String exp, Map vels, BuiltinScope builtinScope) {
        if (TextUtils.isEmpty(exp)) {
            return exp;
        }

        // Matching runs on the trimmed text, so " ${a} " still counts as a single placeholder and
        // returns the raw value, and a mixed template comes back without its surrounding
        // whitespace.
        String trimmed = exp.trim();
        Matcher m = P_VAL.matcher(trimmed);
        boolean parsed = false;
        String target = trimmed;

        for (; m.find(); ) {
            String g = m.group();
            Object res = value(m.group(1), vels, builtinScope);

            parsed = true;

            // A lone placeholder keeps its type: with count=5, "${count}" returns the Integer 5
            // while "n=${count}" returns the String n=5.
            if (trimmed.equals(g)) {
                return res;
            }

            // replace swaps every copy of this placeholder text at once, and inserted values are
            // never scanned again because the matcher runs over trimmed, not target. A repeated
            // ${a} is therefore replaced at its first match, and value is still called for the
            // later matches.
            target = target.replace(g, ValueStringifier.toInlineString(res));
        }

        if (parsed) {
            return target;
        } else {
            // Text without any placeholder is returned exactly as given, untrimmed.
            return exp;
        }
    }

    public static String expString(String exp, Map vels) {
        // Unlike exp, the result is text even for a lone placeholder.
        return ValueStringifier.toInlineString(exp(exp, vels));
    }

    private static VParserBuiltinProvider getBuiltinProvider(String key) {
        VParserBuiltinProvider provider = BUILTIN_PROVIDERS.get(key);

        if (provider != null) {
            return provider;
        }

        return DEFAULT_BUILTIN_PROVIDERS.get(key);
    }

    /**
     * Sorts entries by String.valueOf of each key using plain string comparison, so keys 10, 2 and
     * 9 come out as 10, 2, 9 in that order. vels must be non-null. value uses the result to answer
     * [n] on a map that lacks key n.
     */
    public static Object[] orderedValues(Map vels) {
        ArrayList<Map.Entry<Object, Object>> list = new ArrayList<>(vels.entrySet());

        Collections.sort(list, (a, b) -> {
            String s1 = String.valueOf(a.getKey());
            String s2 = String.valueOf(b.getKey());

            return s1.compareTo(s2);
        });

        ArrayList<Object> values = new ArrayList<>(list.size());

        for (Map.Entry<Object, Object> e : list) {
            values.add(e.getValue());
        }

        return values.toArray();
    }

    /**
     * Any unparsable text, null included, maps to -1. A literal negative such as -3 is returned as
     * is, and callers treat it as not an index either.
     */
    public static int parseNum(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Names and bracket contents are trimmed and escapes are not recognized, so "a . b" gives the
     * keys a and b. The text of an unclosed bracket is discarded, because only name is flushed
     * after the loop.
     */
    private static List<PathSeg> parsePathSegments(String path) {
        List<PathSeg> segments = new ArrayList<>();
        StringBuilder name = new StringBuilder();
        StringBuilder index = new StringBuilder();
        boolean bracket = false;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (bracket) {
                if (c == ']') {
                    String idx = index.toString().trim();
                    if (idx.matches("\\d+")) {
                        segments.add(new PathSeg(true, idx, Integer.parseInt(idx)));
                    } else if (!idx.isEmpty()) {
                        segments.add(new PathSeg(false, idx, -1));
                    }
                    index.setLength(0);
                    bracket = false;
                } else {
                    index.append(c);
                }
            } else if (c == '[') {
                String key = name.toString().trim();
                if (!key.isEmpty()) {
                    segments.add(new PathSeg(false, key, -1));
                }
                name.setLength(0);
                bracket = true;
                index.setLength(0);
            } else if (c == '.') {
                String key = name.toString().trim();
                if (!key.isEmpty()) {
                    segments.add(new PathSeg(false, key, -1));
                }
                name.setLength(0);
            } else {
                name.append(c);
            }
        }
        String key = name.toString().trim();
        if (!key.isEmpty()) {
            segments.add(new PathSeg(false, key, -1));
        }
        return segments;
    }

    /**
     * 严格分段解析，数字 [n]、[@last] 为数组下标，其余一律按 key 处理。
     */
    private static List<Seg> parseStrictSegs(String path) {
        // Digits after a dot stay keys; only bracketed digits or @last become index segments.
        List<Seg> out = new ArrayList<>();
        for (PathTok tok : tokenizePath(path)) {
            if (tok.bracket) {
                if ("@last".equals(tok.value)) {
                    out.add(new Seg(Seg.LAST, null, -1));
                    continue;
                }
                if (tok.value.matches("\\d+")) {
                    out.add(new Seg(Seg.INDEX, null, Integer.parseInt(tok.value)));
                    continue;
                }
            }
            out.add(new Seg(Seg.KEY, tok.value, -1));
        }
        return out;
    }

    /**
     * Any PackageManager failure yields an empty string instead of an exception, as in the two
     * version readers below.
     */
    private static String readApplicationName(Context context) {
        try {
            CharSequence label = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());

            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    private static String readBuildNumber(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return String.valueOf(pi.getLongVersionCode());
            }

            return String.valueOf(pi.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    private static String readVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 检测路径的第一段是否为内置数据段（名称以"@"开头）
     *
     * @param seg 路径的第一段
     * @return 如果是内置数据段返回true，否则返回false
     */
    private static boolean isBuiltinRoot(String seg) {
        // app, @self, @last, @app.name and @list[0] are all rejected, while @app is accepted.
        return !TextUtils.isEmpty(seg) && seg.startsWith("@") && !"@self".equals(seg) && !"@last".equals(seg)
                && seg.indexOf('.') < 0 && seg.indexOf('[') < 0 && seg.indexOf(']') < 0;
    }

    /**
     * Uses the system resources, so no Context is needed; a smallest width of 600 dp or more
     * counts as a tablet, and this width does not change with orientation.
     */
    private static boolean isTabletDevice() {
        try {
            // 读取屏幕的最小宽度 dp
            return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static Object value(String exp, Map vels) {
        return value(exp, vels, null);
    }

    /**
     * 解析 exp 中指定 key 的数据
     *
     * @param exp  指定的 key，使用 . 和 [] 作为内容分隔符
     * @param vels 需要获取属性的容器
     * @return exp 指向的属性
     */
    public static Object value(String exp, Map vels, BuiltinScope builtinScope) {
        // Both null and empty input give null.
        if (TextUtils.isEmpty(exp)) {
            return null;
        }

        try {
            // 使用逐字符扫描分割路径，正确处理 options[\.] 中的转义点字符
            List<String> parts = tokenizePathKeys(exp);
            String[] list = parts.toArray(new String[0]);

            if (list.length == 0) {
                return null;
            }

            Object parent;
            // The first token picks the root. @self addresses vels itself, so @self[0] on a map
            // without key 0 falls back to its first value in key order.
            String firstSegment = list[0];

            if ("@self".equals(firstSegment)) {
                // @self 表示当前对象自身
                parent = vels;
            } else if (isBuiltinRoot(firstSegment)) {
                // vels 中已有同名 key 时, 复用原数据，不再触发内置数据
                Object cached = vels != null ? vels.get(firstSegment) : null;

                // containsKey stops an explicit null in vels from falling through to the provider,
                // so mapping @app to null in vels masks the built-in.
                if (cached != null || (vels != null && vels.containsKey(firstSegment))) {
                    parent = cached;
                } else {
                    parent = resolveBuiltinRoot(firstSegment, builtinScope);
                }
            } else {
                // Plain roots are looked up only in vels, with no fallback.
                parent = vels != null ? vels.get(firstSegment) : null;
            }

            // 保留原始表达式形态：单段是根对象，多段是逐层寻址
            if (list.length == 1) {
                return parent;
            }

            for (int i = 1; i < list.length; i++) {
                String segment = list[i];

                // @self and any @ name other than @last may only be the first token; later they
                // end the lookup with null. Because the bracket flags are gone, a.@last works the
                // same as a[@last].
                if ("@self".equals(segment)) {
                    return null;
                } else if (segment.startsWith("@") && !"@last".equals(segment)) {
                    return null;
                }

                if (parent == null) {
                    return null;
                } else if ("@last".equals(segment)) {
                    // [@last] 取当前父节点的最后一个元素
                    if (parent instanceof List list2) {
                        if (list2.isEmpty()) {
                            return null;
                        }

                        parent = list2.get(list2.size() - 1);
                        continue;
                    } else if (parent instanceof Object[] array2) {
                        if (array2.length == 0) {
                            return null;
                        }

                        parent = array2[array2.length - 1];
                        continue;
                    } else if (parent instanceof Collection) {
                        // Other collections are snapshotted with toArray, so last follows their
                        // iteration order.
                        Object[] array2 = ((Collection<?>) parent).toArray();

                        if (array2.length == 0) {
                            return null;
                        }

                        parent = array2[array2.length - 1];
                        continue;
                    }

                    return null;
                }

                // Any negative result from parseNum, whether from a name or from a literal such as
                // -1, makes the segment a map key.
                int idx = parseNum(segment);

                if (idx < 0) {
                    // 普通字段名不要求额外转义，直接保留原样输入。更复杂的字段名请使用 [name]
                    if (parent instanceof Map map2) {
                        parent = map2.get(segment);
                        continue;
                    } else {
                        // A name applied to a list, array or any other object ends the lookup with
                        // null.
                        return null;
                    }
                } else if (parent instanceof List list2) {
                    if (idx < list2.size()) {
                        parent = list2.get(idx);
                        continue;
                    } else {
                        // An index out of range sets parent to null, which the next step turns
                        // into null, or which is returned if this was the last segment.
                        parent = null;
                    }
                } else if (parent instanceof Object[] array2) {
                    if (idx < array2.length) {
                        parent = array2[idx];
                        continue;
                    } else {
                        parent = null;
                    }
                } else if (parent instanceof Collection) {
                    Object[] array2 = ((Collection<?>) parent).toArray();

                    if (idx < array2.length) {
                        parent = array2[idx];
                        continue;
                    } else {
                        parent = null;
                    }
                } else if (parent instanceof Map map2) {
                    // 支持使用 [1] 来获取 Map 中 key 等于 "1" 的内容
                    parent = map2.containsKey(segment) ? map2.get(segment) : null;

                    // 如果 Map 中当前没有该 key，则需要使用 Map 中指定下标的 value
                    if (parent == null) {
                        // The fallback ranks values by sorted key text: keys b, a, c give the
                        // values of a, b, c for [0], [1], [2]. A key that is present but mapped to
                        // null also falls through to this ranking.
                        Object[] array2 = orderedValues(map2);

                        if (idx < array2.length) {
                            parent = array2[idx];
                            continue;
                        } else {
                            parent = null;
                        }
                    }

                    continue;
                } else {
                    // Indexing any other object, such as a String, yields null.
                    parent = null;
                }
            }

            return parent;
        } catch (Exception e) {
        }

        // Reached only when the walk threw; the exception is ignored and null is returned, just as
        // for a missing path.
        return null;
    }
}
