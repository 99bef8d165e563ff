/*
 * Returns the first parameter that is a non-empty string, collection or object array, or any other
 * non-null value, falling back to an empty string.
 */
package com.gardelin.lib.vparser.method;

import java.util.Collection;
import java.util.List;

public class FindNotEmpty implements IMethod {

    @Override
    public Object execute(List<Object> params, IMethod.Context ctx) {

        for (int i = 0; i < params.size(); i++) {
            Object o = params.get(i);
            if (o instanceof  String) {
                if (!((String)o).isEmpty()) return o;
                continue;
            }
            if (o instanceof Collection) {
                if (!((Collection) o).isEmpty()) return o;
                continue;
            }

            if (o instanceof Object[]) {
                if (((Object[]) o).length > 0) return o;
                continue;
            }


            // Any other non-null value counts, even false, 0 or an empty int[], since a primitive
            // array is not an Object[].
            if (o != null) return o;
        }

        return "";
    }
}
