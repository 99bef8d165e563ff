/*
 * Base activity whose onCreate drives a fixed sequence of hooks: onPreCreate, then settings read
 * from the class's @UI annotation, status bar setup through ImmersionBar, onPrepare, content
 * installation and finally onViewReady. The layout comes from the @UI layout id, or else from a
 * view cached by setMContentView during onPrepare.
 */
package com.base.framework;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.base.framework.annonation.UI;
import com.gyf.immersionbar.ImmersionBar;

public class BaseActivity extends AppCompatActivity {

    public int layoutId;
    /**
     * 通过setMContentView()设置的根View
     */
    public View rootView;
    public ViewGroup.LayoutParams layoutParams;

    public boolean immersionEnabled; //true启用状态栏

    /**
     * 状态栏深色模式
     */
    public boolean immersionDark;

    /**
     * 状态栏颜色
     */
    @ColorInt
    public int statusBarColor;


    /**
     * 是否在沉浸时为状态栏和导航栏留出空间
     *
     * 默认是false
     */
    public boolean immersionFitsSystem = false;

    public ImmersionBar immersionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so anything that must precede the framework's restore
        // step goes in onPreCreate. Immersion fields set there are overwritten when @UI is
        // present.
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Without @UI, layoutId stays 0 and immersionEnabled stays false, so no status bar setup
        // runs.
        if (this.getClass().isAnnotationPresent(UI.class)) {
            UI ui = this.getClass().getAnnotation(UI.class);
            layoutId = ui.value();
            immersionEnabled = ui.immersion();
            immersionDark = ui.immersionDark();
            statusBarColor = ui.statusBarColor();
        }
        initImmersionBar();

        onPrepare();

        // A layout id takes priority over a cached root view. With neither, onCreate returns and
        // onViewReady is never called.
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            if (null != rootView) {
                if (null != layoutParams) {
                    setContentView(rootView, layoutParams);
                } else {
                    setContentView(rootView);
                }
            } else {
                return;
            }
        }
        onViewReady();
    }

    /**
     * 在super.onCreate()之前调用
     */
    public void onPreCreate(@Nullable Bundle savedInstanceState) {

    }

    /**
     * 在设置布局之前调用, 可在这里通过setMContentView()设置根View
     */
    public void onPrepare() {



    }

    /**
     * 布局设置完成后调用
     */
    public void onViewReady() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    /**
     * 缓存根View, 未通过@UI指定布局ID时使用它
     */

    public void setMContentView(View v) {
        this.rootView = v;

    }

    public View getContentView() {
        //获取Activity中Content中的View
        ViewGroup parent = findViewById(android.R.id.content);
        // Returns null if no content has been set yet, for example when onCreate returned early.
        int childCount = parent.getChildCount();
        if (childCount > 0) {
            return parent.getChildAt(0);
        }
        return null;
    }


    /**
     * 初始化ImmersionBar
     */
    public final void initImmersionBar() {
        // immersionFitsSystem is not read from @UI, so it must be set before onCreate reaches this
        // point, for example in onPreCreate.
        if (immersionEnabled) {

            immersionBar = ImmersionBar.with(this)

                    .statusBarDarkFont(immersionDark)

                    .fitsSystemWindows(immersionFitsSystem)

                    .navigationBarColorInt(Color.BLACK)
                    .navigationBarEnable(true)
                    .applySystemFits(false)
                    .statusBarColorInt(statusBarColor);
            immersionBar.init();

        }
    }
}
