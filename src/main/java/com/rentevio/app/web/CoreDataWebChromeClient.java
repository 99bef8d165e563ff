package com.rentevio.app.web;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torvatec.app.bundle.page.web.WebPage;

public class CoreDataWebChromeClient extends WebChromeClient {

    public WebPage webPage = null;

    public void setWebPage(WebPage webPage) {
        this.webPage = webPage;
    }

    public WebView webView;

    /**
     * Keeps the first WebView it sees; later calls never replace it.
     */
    public final void prepareFileChooser(WebView webView, ValueCallback callback) {
        if (this.webView == null) {
            this.webView = webView;
        }
        boolean isActivity = webView.getContext() instanceof Activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells WebView that this client handles the chooser and owns
        // filePathCallback.
        prepareFileChooser(webView, filePathCallback);
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Only the first view reported is kept, matching prepareFileChooser.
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

        // Titles are only forwarded while the host Activity is alive, so a finishing or destroyed
        // page is not updated.
        if (webPage != null && view.getContext() instanceof Activity && !((Activity) view.getContext()).isDestroyed() && !((Activity) view.getContext()).isFinishing()) {
            // Titles that look like a URL or a file name are skipped, so the page keeps its
            // previous title.
            if (!TextUtils.isEmpty(title) && !title.contains(".html") && !title.contains(".htm") && !title.contains("http")) {
                if (title.trim().equals("找不到网页")) {
                    title = "网络连接失败";
                }
                webPage.onUrlChanged(title);
            }
        }
    }
}
