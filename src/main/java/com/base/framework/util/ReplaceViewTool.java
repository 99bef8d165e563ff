/*
 * Declares an empty public class with no fields or methods.
 */
package com.base.framework.util;

public class ReplaceViewTool {
}
