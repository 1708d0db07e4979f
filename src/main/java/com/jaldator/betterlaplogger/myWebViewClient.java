package com.jaldator.betterlaplogger;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the schedule page in the record screen's web view instead of handing them to
 * a browser.
 */
public class myWebViewClient extends WebViewClient {
    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
