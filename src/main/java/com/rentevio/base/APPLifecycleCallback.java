/*
 * The two notifications a listener gets when the app moves between foreground and background.
 */
package com.rentevio.base;

public interface APPLifecycleCallback {

    //进入前台
    public void onEnterForeground();

    //进入后台
    public void onEnterBackground();

}
