/*
 * Call shape for built-in methods: a parameter list in, one result out, with a Context carrying
 * data and a built-in scope.
 */
package com.gardelin.lib.vparser.method;

import com.gardelin.lib.vparser.util.ValExp;

import java.util.List;
import java.util.Map;

public interface IMethod {
    Object execute(List<Object> params, Context ctx);

    class Context {
        public Map data;
        public ValExp.BuiltinScope builtinScope;
    }
}
