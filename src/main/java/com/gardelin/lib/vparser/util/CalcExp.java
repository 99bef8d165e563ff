package com.gardelin.lib.vparser.util;

import com.gardelin.lib.vparser.method.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates $.name(args) method calls, e.g. $.pluck(list, "a") or $.if($.eq(${a}, 1), "yes", "no").
 * Arguments are '...' or "..." strings (escapes \n \t \r \\ \' \" \\uXXXX), numbers, nested calls,
 * ${path} references (raw values) and bare text (a string, with ${path} and calls filled in).
 */
public class CalcExp {

    private static final Map<String, IMethod> METHODS = new ConcurrentHashMap<>();
    private static final Map<String, IMethod> DEFAULT_METHODS = new ConcurrentHashMap<>();

    private static final Pattern P_NUM = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    static {
        IMethod[] methods = {new And(), new Or(), new If(), new Eq(), new Ne(), new Gt(), new Ge(),
                new Lt(), new Le(), new Contains(), new StartsWith(), new EndsWith(), new Matches(),
                new ReplaceAll(), new Split(), new SubString(), new Join(), new Index(),
                new FindNotEmpty(), new Echo(), new Base64Encode(), new Base64Decode(), new Md5_16(),
                new Md5_32(), new Calc(), new Ceil(), new Floor(), new Round(), new Max(), new Min(),
                new Random(), new FormatDate(), new ParseDate(), new ParseNumber(), new Get(),
                new Pluck()};
        // Each method is named after its class in lower camel case: Md5_16 -> md5_16.
        for (IMethod method : methods) {
            String name = method.getClass().getSimpleName();
            DEFAULT_METHODS.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), method);
        }
    }

    private final String src;
    private final IMethod.Context ctx;
    private int pos;

    private CalcExp(String src, int pos, IMethod.Context ctx) {
        this.src = src;
        this.pos = pos;
        this.ctx = ctx;
    }

    /**
     * A registered method overrides the default of the same name. Removing or clearing registered
     * methods makes the default visible again, and defaults are never removed (as in ValExp).
     */
    public static void addMethod(String name, IMethod method) {
        if (name == null || name.isEmpty() || method == null) {
            return;
        }
        METHODS.put(name, method);
    }

    public static void removeMethod(String name) {
        if (name != null) {
            METHODS.remove(name);
        }
    }

    public static void clearMethods() {
        METHODS.clear();
    }

    /**
     * Text without a call is returned as given, so ValExp handles its ${...} next. When the
     * trimmed text is exactly one call, the method's raw result is returned; otherwise each call is
     * replaced by its ValueStringifier text. An unknown method or a malformed call after "$.name("
     * throws IllegalArgumentException; "$." not followed by name( is plain text.
     */
    public static Object parseMDExp(String exp, Map vars, ValExp.BuiltinScope scope) {
        if (exp == null || !exp.contains("$.")) {
            return exp;
        }
        IMethod.Context ctx = new IMethod.Context();
        ctx.data = vars;
        ctx.builtinScope = scope;
        return fill(exp, ctx, false);
    }

    /**
     * Replaces the calls in text. With refs, ${path} outside the calls is resolved too, and a text
     * that is only one ${path} gives its raw value.
     */
    private static Object fill(String text, IMethod.Context ctx, boolean refs) {
        String trimmed = text.trim();
        StringBuilder out = new StringBuilder();
        int done = 0;
        for (int start = text.indexOf("$."); start >= 0; start = text.indexOf("$.", start + 2)) {
            CalcExp call = new CalcExp(text, start + 2, ctx);
            String name = call.readName();
            if (name == null) {
                continue;
            }
            Object value = call.readCall(name);
            if (text.substring(start, call.pos).equals(trimmed)) {
                return value;
            }
            out.append(plain(text.substring(done, start), ctx, refs));
            out.append(ValueStringifier.toInlineString(value));
            done = call.pos;
            start = call.pos - 2;
        }
        if (done == 0) {
            return refs ? ValExp.exp(trimmed, ctx.data, ctx.builtinScope) : text;
        }
        return out.append(plain(text.substring(done), ctx, refs)).toString();
    }

    private static String plain(String text, IMethod.Context ctx, boolean refs) {
        if (!refs) {
            return text;
        }
        // ValExp.exp would trim the text, so the placeholders are replaced here one by one.
        Matcher m = ValExp.P_VAL.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object v = ValExp.value(m.group(1), ctx.data, ctx.builtinScope);
            m.appendReplacement(sb, Matcher.quoteReplacement(ValueStringifier.toInlineString(v)));
        }
        return m.appendTail(sb).toString();
    }

    /**
     * Reads a method name that is directly followed by "("; null (pos unchanged) when there is
     * none, so the "$." stays text.
     */
    private String readName() {
        int end = pos;
        while (end < src.length() && (Character.isLetterOrDigit(src.charAt(end)) || src.charAt(end) == '_')) {
            end++;
        }
        if (end == pos || Character.isDigit(src.charAt(pos)) || end >= src.length() || src.charAt(end) != '(') {
            return null;
        }
        String name = src.substring(pos, end);
        pos = end;
        return name;
    }

    /**
     * Reads "(args)" at pos, leaving pos after ")", and runs the method. Every argument is
     * evaluated first, including both branches of $.if.
     */
    private Object readCall(String name) {
        IMethod method = METHODS.get(name);
        if (method == null) {
            method = DEFAULT_METHODS.get(name);
        }
        if (method == null) {
            throw new IllegalArgumentException("Unknown method: $." + name);
        }
        pos++;
        List<Object> params = new ArrayList<>();
        skipSpaces();
        if (pos < src.length() && src.charAt(pos) == ')') {
            pos++;
            return method.execute(params, ctx);
        }
        while (true) {
            params.add(readArg());
            skipSpaces();
            char c = pos < src.length() ? src.charAt(pos) : 0;
            pos++;
            if (c == ')') {
                return method.execute(params, ctx);
            }
            if (c != ',') {
                throw new IllegalArgumentException("Bad call of $." + name + ": expected , or ) in " + src);
            }
        }
    }

    private Object readArg() {
        skipSpaces();
        if (pos < src.length() && (src.charAt(pos) == '"' || src.charAt(pos) == '\'')) {
            return readString();
        }
        // The argument runs to the first "," or ")" outside nested (), {} and quoted strings.
        int start = pos;
        int depth = 0;
        char quote = 0;
        for (; pos < src.length(); pos++) {
            char c = src.charAt(pos);
            if (quote != 0) {
                if (c == '\\') {
                    pos++;
                } else if (c == quote) {
                    quote = 0;
                }
            } else if (depth > 0 && (c == '"' || c == '\'')) {
                quote = c;
            } else if (c == '(' || c == '{') {
                depth++;
            } else if (depth > 0 && (c == ')' || c == '}')) {
                depth--;
            } else if (depth == 0 && (c == ',' || c == ')')) {
                break;
            }
        }
        if (pos >= src.length()) {
            throw new IllegalArgumentException("Unclosed method call: " + src);
        }
        String raw = src.substring(start, pos).trim();
        if (P_NUM.matcher(raw).matches()) {
            return toNumber(raw);
        }
        return fill(raw, ctx, true);
    }

    private String readString() {
        char quote = src.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < src.length()) {
            char c = src.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            if (c != '\\' || pos >= src.length()) {
                sb.append(c);
                continue;
            }
            char e = src.charAt(pos++);
            if (e == 'n') {
                sb.append('\n');
            } else if (e == 't') {
                sb.append('\t');
            } else if (e == 'r') {
                sb.append('\r');
            } else if (e == 'u' && pos + 4 <= src.length()) {
                sb.append((char) Integer.parseInt(src.substring(pos, pos + 4), 16));
                pos += 4;
            } else {
                sb.append(e);
            }
        }
        throw new IllegalArgumentException("Unclosed string in: " + src);
    }

    private void skipSpaces() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Whole numbers become Integer, or Long when too big for an int; others become Double.
     */
    private static Number toNumber(String s) {
        try {
            long l = Long.parseLong(s);
            return l == (int) l ? (Number) (int) l : (Number) l;
        } catch (NumberFormatException e) {
            return Double.parseDouble(s);
        }
    }
}
