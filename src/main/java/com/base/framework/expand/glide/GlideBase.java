/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.base.framework.expand.glide;

public abstract class GlideBase {
}
