/*
 * OkHttp interceptor that logs each request and its response at debug level under a fixed tag. It
 * prints any exception from the rest of the chain and rethrows it, so the call still fails.
 */
package com.base.framework.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String tag = "HeaderParamsInterceptor";
        Log.d(tag, "intercept: request " + request);
        try {
            Response response = chain.proceed(request);
            Log.d(tag, "intercept: response " + response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
