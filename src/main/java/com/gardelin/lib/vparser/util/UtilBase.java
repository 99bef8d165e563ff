/*
 * Declares an empty abstract base class with no members.
 */
package com.gardelin.lib.vparser.util;

abstract public class UtilBase {
}
