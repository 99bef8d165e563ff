/*
 * Hand-built instance of the ToolBar annotation that supplies fallback values: the back drawable,
 * a fixed back label, and an empty title. Background, text colour and the back button are set to 0
 * or false, and MToolManager treats those values as unset.
 */
package com.base.framework.toolbar;

import com.base.framework.R;
import com.base.framework.annonation.ToolBar;

import java.lang.annotation.Annotation;

/**
 * 默认toolbar
 */
class DefaultToolBar implements ToolBar {
    @Override
    public Class<? extends Annotation> annotationType() {
        return ToolBar.class;
    }

    @Override
    public int backIcon() {
        return R.drawable.back;
    }

    @Override
    public String backValue() {
        return "返回";
    }

    @Override
    public String title() {
        return "";
    }

    @Override
    public int bg() {
        return 0;
    }

    @Override
    public boolean needBack() {
        return false;
    }

    @Override
    public int txtColor() {
        return 0;
    }
}
