/*
 * Routes WebView file-upload requests from every callback form into one picker flow, and forwards
 * progress and title changes to the attached WebPage when one is set. The first WebView seen is
 * remembered, because the legacy openFileChooser overloads get none of their own. The picker uses
 * a one-shot activity-result launcher on the page's ComponentActivity.
 */
package com.rentevio.app.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class CoreDataWebChromeClient extends WebChromeClient {

    public WebPage webPage = null;

    public void setWebPage(WebPage webPage) {
        this.webPage = webPage;
    }

    /**
     * Set by the first prepareFileChooser or onProgressChanged call; the legacy openFileChooser
     * overloads read it.
     */
    public WebView webView;

    /**
     * Keeps the first WebView it sees; later calls never replace it. Opens the system file picker
     * from the page's activity and answers callback with the picked file, or null when cancelled
     * or when there is no activity to open it from.
     */
    public final void prepareFileChooser(WebView webView, ValueCallback callback) {
        if (this.webView == null) {
            this.webView = webView;
        }
        boolean isActivity = webView != null && webView.getContext() instanceof Activity;
        // Registering needs a ComponentActivity's result registry, so any other context is
        // answered with null at once.
        if (!isActivity || !(webView.getContext() instanceof ComponentActivity)) {
            callback.onReceiveValue(null);
            return;
        }
        ComponentActivity activity = (ComponentActivity) webView.getContext();
        // The one-element array lets the result lambda reach the launcher, which register only
        // returns after the lambda is built.
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("web_file_chooser",
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Registry-level registrations aren't tied to a lifecycle, so the launcher is
                    // removed after its one result, which frees the key for the next request.
                    launcher[0].unregister();
                    Intent data = result.getData();
                    boolean picked = result.getResultCode() == Activity.RESULT_OK && data != null && data.getData() != null;
                    callback.onReceiveValue(picked ? new Uri[]{data.getData()} : null);
                });
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        launcher[0].launch(Intent.createChooser(intent, null));
    }

    // Older WebViews (before API 21) ask with a single-Uri callback.
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // If no WebView has been remembered yet, the request is answered with null; otherwise only
        // the first Uri of the result is passed on.
        prepareFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                uploadMsg.onReceiveValue(value == null ? null : value[0]);
            }
        });
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        prepareFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                uploadMsg.onReceiveValue(value == null ? null : value[0]);
            }
        });
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        prepareFileChooser(webView, filePathCallback);
        // True tells WebView that the callback will be answered, which prepareFileChooser does
        // either at once or when the picker returns.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (this.webView == null) {
            this.webView = view;
        }
        if (webPage != null) {
            webPage.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        // Skips updates once the activity is finishing or destroyed, so the page isn't touched
        // during teardown.
        if (webPage != null && view.getContext() instanceof Activity && !((Activity) view.getContext()).isDestroyed() && !((Activity) view.getContext()).isFinishing()) {
            // Titles that look like a URL or file name are ignored, so a title such as index.html
            // never reaches the page.
            if (!TextUtils.isEmpty(title) && !title.contains(".html") && !title.contains(".htm") && !title.contains("http")) {
                // The exact page-not-found title, after trimming, is swapped for a network-failure
                // message.
                if (title.trim().equals("找不到网页")) {
                    title = "网络连接失败";
                }
                webPage.onUrlChanged(title);
            }
        }
    }
}
