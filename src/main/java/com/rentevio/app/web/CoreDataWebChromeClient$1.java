package com.rentevio.app.web;

import android.net.Uri;
import android.webkit.ValueCallback;

class CoreDataWebChromeClient$1 implements ValueCallback<Uri[]> {
    public ValueCallback delegate;

    @Override
    public void onReceiveValue(Uri[] value) {
         // Only the first Uri is passed on, and a null result stays null.
         delegate.onReceiveValue(value==null?null:value[0]);
    }
}
