/*
 * Deprecated alias interface that adds nothing to VParserBuiltinProvider's single get().
 */
package com.gardelin.lib.vparser;

@Deprecated(forRemoval = true, since = "0.1.0")
public interface InnerParamProvider extends VParserBuiltinProvider {
}
