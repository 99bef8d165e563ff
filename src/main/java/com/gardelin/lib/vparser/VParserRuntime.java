/*
 * Keeps the process Application after initialize receives a context whose application context is
 * an Application. From then on, isInitialized reports true and applicationContext returns that
 * Application.
 */
package com.gardelin.lib.vparser;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class VParserRuntime {

    private static final AtomicBoolean INITIALIZED = new AtomicBoolean(false);
    private static volatile Application application;

    private VParserRuntime() {
    }

    public static void initialize(Context context) {
        // A null context, or one whose application context is not an Application, returns without
        // touching state, so an earlier successful initialization stays in place.
        Context appContext = context == null ? null : context.getApplicationContext();
        Application resolved = appContext instanceof Application ? (Application) appContext : null;
        if (resolved == null) {
            return;
        }
        application = resolved;
        // The flag flips only on the first success, but every successful call still replaces
        // application.
        INITIALIZED.compareAndSet(false, true);
    }

    public static boolean isInitialized() {
        return INITIALIZED.get() && application != null;
    }

    /**
     * Returns null until initialize has succeeded.
     */
    public static Context applicationContext() {
        return application;
    }
}
