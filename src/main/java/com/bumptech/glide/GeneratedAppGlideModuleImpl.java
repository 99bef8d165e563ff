/*
 * Bridges Glide's startup to UnsafeOkHttpGlideModule. Each option, component registration and
 * manifest-parsing choice is forwarded to one instance of it. No module classes are excluded, and
 * request managers come from GeneratedRequestManagerFactory.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.base.framework.expand.glide.UnsafeOkHttpGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the app's GlideModule (the generated GlideApp API in
 * com.base.framework.expand.glide has no processor run); Glide loads it by this name.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final UnsafeOkHttpGlideModule appGlideModule;

    /**
     * The context argument is unused; the module is built without it.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new UnsafeOkHttpGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set keeps every manifest-declared module, in case manifest parsing is enabled.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
