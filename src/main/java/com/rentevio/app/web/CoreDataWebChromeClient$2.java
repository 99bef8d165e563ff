package com.rentevio.app.web;

import android.net.Uri;
import android.webkit.ValueCallback;

class CoreDataWebChromeClient$2 implements ValueCallback<Uri[]> {
    public ValueCallback delegate;

    @Override
    public void onReceiveValue(Uri[] value) {
         // Turns a multi-select result into a single-Uri callback using its first element.
         delegate.onReceiveValue(value==null?null:value[0]);
    }
}
