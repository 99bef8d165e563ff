/*
 * Makes Glide fetch GlideUrl models through OkHttp instead of its default HTTP stack, by replacing
 * the GlideUrl-to-InputStream loader when Glide registers its components.
 */
package com.base.framework.expand.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Registered through com.bumptech.glide.GeneratedAppGlideModuleImpl, the class Glide's annotation
 * processor would write for this GlideModule.
 */
@GlideModule
public class UnsafeOkHttpGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // A default client with no custom timeouts, interceptors or TLS settings.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // replace removes the earlier loaders for this model and data pair, so only OkHttp handles
        // these URLs.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }
}
