/*
 * Supplies a builtin value on demand through one no-argument get().
 */
package com.gardelin.lib.vparser;

public interface VParserBuiltinProvider {
    Object get();
}
