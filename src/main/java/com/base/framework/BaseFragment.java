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
     * The cached Activity, read from Kotlin as mActivity.
     */
    public Activity getMActivity() {
        return activity;
    }


    /**
     * 是否还需要执行懒加载
     */
    public boolean lazyLoadPending;

    public boolean viewCreated;

    public boolean visibilityTracked = false;

    /**
     * 在onViewCreated()中初始化View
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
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
    public void onDestroyView() {
        super.onDestroyView();

    }


    /**
     * 清空缓存的Activity
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // visibilityTracked stays false until onViewCreated has run, so visibility changes before the view
        // exists are not dispatched.
        if (visibilityTracked && (hidden || isActuallyVisible())) dispatchVisibility(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onInvisible fires only if the fragment counted as visible, so it is not reported twice.
        if(isActuallyVisible()){
            paused = true;
            dispatchVisibility(false);
        }
        paused = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //视图创建完成后才分发
        if(visibilityTracked && (!isVisibleToUser || isActuallyVisible()))
        dispatchVisibility(isVisibleToUser);
    }

    /**
     * True between onPause and onResume, and while it is set isActuallyVisible is false.
     */
    public boolean paused = false;

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the check, or isActuallyVisible would still see the fragment as paused.
        paused = false;
        if(isActuallyVisible())
        dispatchVisibility(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //我们只记录自身显示模式
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    public boolean isActuallyVisible(){
        // Every condition must hold. A parent fragment must itself be visible.
        return this.visibilityTracked &&
                this.getUserVisibleHint() &&
                this.isVisible() &&
                (this.getParentFragment() == null || this.getParentFragment().isVisible()) &&
                !paused;
    }

    /**
     * 初始化View, 然后尝试懒加载
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        // Set after initView, so onLazyLoad sees the initialised views. It is reset each time onViewCreated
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

    public void onVisibleChange(boolean visible){

    }

    public void dispatchVisibility(boolean visible){
        onVisibleChange(visible);
        if(visible){
            onVisible();
            // Retrying here covers the case where the visible hint was false when onViewCreated ran.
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

        if (viewCreated && getUserVisibleHint() && !isHidden() && lazyLoadPending) {
            onLazyLoad();
            // Cleared only after onLazyLoad returns, so if it throws the load stays pending.
            lazyLoadPending = false;
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getClass().isAnnotationPresent(UI.class)) {
            // Read here so layoutId is set before onCreateView inflates.
            layoutId = this.getClass().getAnnotation(UI.class).value();
        }

        //恢复保存的隐藏状态
        if (savedInstanceState != null) {
            // getBoolean gives false when the key is absent.
            boolean isSupportHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");

            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }
}
