package com.base.framework;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.base.framework.annonation.UI;

public abstract class BaseFragment extends Fragment {

    public int layoutId;

    public View rootView;

    /**
     * 缓存的Activity
     */
    public Activity activity;


    /**
     * 是否还需要执行懒加载
     */
    public boolean lazyLoadPending;

    public boolean viewCreated;

    public boolean visibilityTracked = false;

    /**
     * 在X0()中初始化View
     */
    public abstract void initView(View root, Bundle savedInstanceState);

    /**
     * 加载布局之前调用
     */
    public void onPreCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    }

    /**
     * 根据布局ID加载根View
     */
    @Override
    public View C0(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        onPreCreateView(inflater, container, savedInstanceState);
        if (layoutId != 0) {
            // attachToRoot is false, so the view is returned rather than added to container. The
            // value onViewInflated returns replaces rootView, so a subclass may swap it.
            rootView = onViewInflated(inflater, container, savedInstanceState, rootView = inflater.inflate(layoutId, container, false));
        } else {
            //未设置布局ID
            throw new RuntimeException("need set contentLayoutId ！！ you can use @ContentLayout  or #setContentLayoutId");
        }
        return rootView;
    }

    @Override
    public void F0() {
        super.F0();

    }


    /**
     * 清空缓存的Activity
     */
    @Override
    public void G0() {
        super.G0();
        this.activity = null;
    }

    @Override
    public void I0(boolean hidden) {
        super.I0(hidden);

        // visibilityTracked stays false until X0 has run, so visibility changes before the view
        // exists are not dispatched.
        if (visibilityTracked) dispatchVisibility(!hidden);
    }

    @Override
    public void O0() {
        super.O0();
        // onInvisible fires only if the fragment counted as visible, so it is not reported twice.
        if(isActuallyVisible()){
            paused = true;
            dispatchVisibility(false);
        }
        paused = true;
    }

    @Override
    public void Q1(boolean isVisibleToUser) {
        super.Q1(isVisibleToUser);
        //视图创建完成后才分发
        if(visibilityTracked)
        dispatchVisibility(isVisibleToUser);
    }

    /**
     * True between O0 and T0, and while it is set isActuallyVisible is false.
     */
    public boolean paused = false;

    @Override
    public void T0() {
        super.T0();
        // Cleared before the check, or isActuallyVisible would still see the fragment as paused.
        paused = false;
        if(isActuallyVisible())
        dispatchVisibility(true);
    }

    @Override
    public void U0(Bundle outState) {
        //我们只记录自身显示模式
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", j0());
    }

    public boolean isActuallyVisible(){
        // Every condition must hold. A non-null J() must itself pass p0().
        return this.visibilityTracked &&
                this.a0() &&
                this.p0() &&
                (this.J() == null || this.J().p0()) &&
                !paused;
    }

    /**
     * 初始化View, 然后尝试懒加载
     */
    @Override
    public void X0(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.X0(view, savedInstanceState);
        initView(view, savedInstanceState);
        // Set after initView, so onLazyLoad sees the initialised views. It is reset each time X0
        // runs, so the lazy load happens once per created view.
        lazyLoadPending = true;
        viewCreated = true;
        visibilityTracked = true;
        tryLazyLoad();
    }

    /**
     * 懒加载数据, 只执行一次
     */
    public void onLazyLoad(){

    }

    public void onVisible(){

    }

    public void onInvisible(){

    }

    public void dispatchVisibility(boolean visible){
        if(visible){
            onVisible();
            // Retrying here covers the case where a0() was false when X0 ran.
            tryLazyLoad();
        }else{
            onInvisible();
        }
    }

    /**
     * 布局加载后调用, 子类可以处理或替换根View
     */
    public View onViewInflated(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState,View view){
        return view;
    }

    public final void tryLazyLoad() {

        if (viewCreated && a0() && lazyLoadPending) {
            onLazyLoad();
            // Cleared only after onLazyLoad returns, so if it throws the load stays pending.
            lazyLoadPending = false;
        }
    }



    @Override
    public void u0(Activity activity) {
        super.u0(activity);
        this.activity = activity;
    }

    @Override
    public void y0(@Nullable Bundle savedInstanceState) {
        super.y0(savedInstanceState);
        if (this.getClass().isAnnotationPresent(UI.class)) {
            // Read here so layoutId is set before C0 inflates.
            layoutId = this.getClass().getAnnotation(UI.class).value();
        }

        //恢复保存的隐藏状态
        if (savedInstanceState != null) {
            // getBoolean gives false when the key is absent.
            boolean isSupportHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");

            FragmentTransaction ft = C().r();
            if (isSupportHidden) {
                ft.q(this);
            } else {
                ft.A(this);
            }
            ft.k();
        }
    }
}
