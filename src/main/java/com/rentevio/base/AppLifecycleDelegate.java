/*
 * Tracks whether any activity of the app is started and tells registered listeners when that
 * changes. The single shared instance hooks into the Application's activity callbacks. Each start
 * adds the activity's string form to a set, and each stop removes it. Foreground is signalled only
 * when a start finds the set empty in the background state; background is signalled only when a
 * stop empties the set in the foreground state.
 */
package com.rentevio.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class AppLifecycleDelegate {

    /**
     * Listeners in registration order; a callback added twice is notified twice.
     */
    public ArrayList callbacks;
    /**
     * Holds each started activity's string form, not the activity itself.
     */
    public HashSet startedActivities;
    /**
     * 0 means background and 1 means foreground; the value stays 0 until the first activity
     * starts.
     */
    private int state;
    private Activity currentActivity;

    private AppLifecycleDelegate() {
        this.callbacks = new ArrayList();
        this.startedActivities = new HashSet();
        this.state = 0;
    }

    /**
     * 单例模式，将实例缓存在静态变量里
     */
    public static class SingletonHolder {
        /**
         * Created once, when the holder class is first initialized; JVM class initialization makes
         * this thread-safe.
         */
        public static final AppLifecycleDelegate instance = new AppLifecycleDelegate();

        public static AppLifecycleDelegate getInstance() {
            return AppLifecycleDelegate.SingletonHolder.instance;
        }
    }

    public static AppLifecycleDelegate getInstance() {
        return AppLifecycleDelegate.SingletonHolder.getInstance();
    }

    /**
     * 注册Activity 生命周期监听，可通过 addCallback 进行精细化监听
     */
    public void registerLifecycleCallbacks(Application application) {

        application.registerActivityLifecycleCallbacks((new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("AppLifecycleDelegate", "onActivityStarted: " + activity);
                AppLifecycleDelegate.this.currentActivity = activity;
                if (AppLifecycleDelegate.this.startedActivities.isEmpty() && AppLifecycleDelegate.this.state == 0) {
                    AppLifecycleDelegate.this.state = 1;
                    Log.d("AppLifecycleDelegate", "进入前台 ");
                    Iterator iterator = AppLifecycleDelegate.this.callbacks.iterator();

                    while (iterator.hasNext()) {
                        APPLifecycleCallback callback = (APPLifecycleCallback) iterator.next();
                        callback.onEnterForeground();
                    }
                }

                // The add comes after the check, so the check can tell whether this is the first
                // started activity. For example, when A starts it is the first, so foreground
                // fires. Then B starts and A stops, leaving the set as {B}, so nothing fires until
                // B stops.
                AppLifecycleDelegate.this.startedActivities.add("" + activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d("AppLifecycleDelegate", "onActivityStopped: " + activity);
                AppLifecycleDelegate.this.startedActivities.remove("" + activity);
                if (AppLifecycleDelegate.this.startedActivities.isEmpty() && AppLifecycleDelegate.this.state == 1) {
                    AppLifecycleDelegate.this.state = 0;
                    Log.d("AppLifecycleDelegate", "进入后台 ");
                    AppLifecycleDelegate.this.currentActivity = null;
                    Iterator iterator = AppLifecycleDelegate.this.callbacks.iterator();

                    while (iterator.hasNext()) {
                        APPLifecycleCallback callback = (APPLifecycleCallback) iterator.next();
                        callback.onEnterBackground();
                    }
                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        }));
    }

    /**
     * The most recently started Activity while the app is in foreground, otherwise null.
     */
    public Activity getResumedActivity() {
        return currentActivity;
    }

    // 添加callback
    public void addCallback(APPLifecycleCallback callback) {
        this.callbacks.add(callback);
    }
}
