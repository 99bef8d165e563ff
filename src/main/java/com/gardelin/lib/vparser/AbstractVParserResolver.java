/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.gardelin.lib.vparser;

public abstract class AbstractVParserResolver {
}
