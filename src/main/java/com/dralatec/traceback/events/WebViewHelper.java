package com.dralatec.traceback.events;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reads a WebView's clients and opens the URLs that no client of the WebView handles.
 */
final class WebViewHelper {

    private WebViewHelper() {
    }

    // The field settings of the server config, set at the start and at each config update
    private static FieldConfig fieldConfig;

    static synchronized void setFieldConfig(FieldConfig config) {
        fieldConfig = config;
    }

    static WebViewClient getWebViewClient(WebView webView) {
        return webView.getWebViewClient();
    }

    static WebChromeClient getWebChromeClient(WebView webView) {
        return webView.getWebChromeClient();
    }

    // Starts the activity that the URL names; false when there is none
    static boolean openIntentUri(WebView webView, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
