/*
 * A BezierRadarHeader subclass that adds nothing.
 */
package com.base.framework.helper

import android.content.Context

import com.scwang.smart.refresh.header.BezierRadarHeader

class SimpleHeader(context: Context) : BezierRadarHeader(context)
