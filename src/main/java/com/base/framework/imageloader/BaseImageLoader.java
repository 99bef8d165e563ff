/*
 * Empty abstract class; GlideImageLoader's one-argument constructor accepts and ignores it.
 */
package com.base.framework.imageloader;

public abstract class BaseImageLoader {
}
