/*
 * Static entry point that passes registration of methods, builtin values and host info through to
 * the static methods of CalcExp and ValExp, and that evaluates expressions. Evaluation runs in up
 * to three stages: CalcExp.parseMDExp first, then ValExp.exp when the result is a String, then
 * ContentRefResolver when the result is still a String. Both expression stages share one
 * BuiltinScope created fresh for each call. parse turns the final value into a string with
 * ValueStringifier, while parseAny and parseObj return it as it is.
 */
package com.gardelin.lib.vparser;

import com.google.gson.Gson;
import com.gardelin.lib.vparser.method.IMethod;
import com.gardelin.lib.vparser.util.CalcExp;
import com.gardelin.lib.vparser.util.ValExp;
import com.gardelin.lib.vparser.util.ValueStringifier;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VParser {

    /**
     * Public, non-final static field, so reassigning it changes the instance every reader sees.
     */
    public static Gson gson = new Gson();

    public static void addMethod(String name, IMethod method) {
        CalcExp.addMethod(name, method);
    }

    public static void addBuiltinValue(String name, VParserBuiltinProvider provider) {
        ValExp.addBuiltinValue(name, provider);
    }

    public static void addBuiltinValues(Map<String, ? extends VParserBuiltinProvider> providers) {
        ValExp.addBuiltinValues(providers);
    }

    /**
     * Same effect as addBuiltinValue; the deprecated inner-param methods below are aliases in the
     * same way.
     */
    @Deprecated(forRemoval = true, since = "0.1.0")
    public static void addInnerParam(String name, VParserBuiltinProvider provider) {
        addBuiltinValue(name, provider);
    }

    @Deprecated(forRemoval = true, since = "0.1.0")
    public static void addInnerParams(Map<String, ? extends VParserBuiltinProvider> providers) {
        addBuiltinValues(providers);
    }

    public static void removeMethod(String name) {
        CalcExp.removeMethod(name);
    }

    public static void clearMethods() {
        CalcExp.clearMethods();
    }

    public static void removeBuiltinValue(String name) {
        ValExp.removeBuiltinValue(name);
    }

    public static void clearBuiltinValues() {
        ValExp.clearBuiltinValues();
    }

    @Deprecated(forRemoval = true, since = "0.1.0")
    public static void removeInnerParam(String name) {
        removeBuiltinValue(name);
    }

    @Deprecated(forRemoval = true, since = "0.1.0")
    public static void clearInnerParams() {
        clearBuiltinValues();
    }

    public static void setHostAppInfo(Map<String, Object> values) {
        ValExp.setHostAppInfo(values);
    }

    public static void setHostDeviceInfo(Map<String, Object> values) {
        ValExp.setHostDeviceInfo(values);
    }

    public static void setHostEnvInfo(Map<String, Object> values) {
        ValExp.setHostEnvInfo(values);
    }

    public static void setHostTimeInfo(Map<String, Object> values) {
        ValExp.setHostTimeInfo(values);
    }

    public static void clearHostInfo() {
        ValExp.clearHostInfo();
    }

    public static Object getPath(Object root, String path) {
        return ValExp.getPath(root, path);
    }

    public static Object setPath(Object root, String path, Object value) {
        return ValExp.setPath(root, path, value);
    }

    public static Object removePath(Object root, String path) {
        return ValExp.removePath(root, path);
    }

    /**
     * The two-argument overloads pass a null baseDir, which reaches ContentRefResolver unchanged.
     */
    public static String parse(String exp, Map vars) {
        return parse(exp, vars, null);
    }

    public static String parse(String exp, Map vars, File baseDir) {
        // Null from evaluation is handed to ValueStringifier as well, so its handling of null
        // decides what parse returns.
        return ValueStringifier.toParseString(parseAnyInternal(exp, vars, baseDir));
    }

    public static Object parseAny(String exp, Map vars) {
        return parseAny(exp, vars, null);
    }

    public static Object parseAny(String exp, Map vars, File baseDir) {
        return parseAnyInternal(exp, vars, baseDir);
    }

    public static Object parseObj(String exp, Map vars) {
        return parseObj(exp, vars, null);
    }

    /**
     * Behaves exactly like parseAny(exp, vars, baseDir).
     */
    public static Object parseObj(String exp, Map vars, File baseDir) {
        return parseAnyInternal(exp, vars, baseDir);
    }

    private static Object parseAnyInternal(String exp, Map vars, File baseDir) {
        // A null expression returns null before vars is examined.
        if (exp == null) {
            return null;
        }

        // A null vars is replaced by an empty map, so both evaluation stages always receive a
        // non-null map.
        if (vars == null) {
            vars = new HashMap();
        }

        // A fresh scope for each call, shared by parseMDExp and ValExp.exp so both stages see the
        // same builtin state.
        ValExp.BuiltinScope scope = new ValExp.BuiltinScope();
        Object obj = CalcExp.parseMDExp(exp, vars, scope);
        // Null from the first stage ends evaluation at once.
        if (obj == null) {
            return null;
        }

        // Non-String results skip the later stages and are returned as they are.
        if (obj instanceof String) {
            obj = ValExp.exp((String) obj, vars, scope);
            // Only a result that is still a String reaches the content resolver, together with
            // baseDir.
            if (obj instanceof String) {
                obj = ContentRefResolver.INSTANCE.parse((String) obj, baseDir);
            }
        }
        return obj;
    }
}
