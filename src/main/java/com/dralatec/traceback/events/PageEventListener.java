/*
 * Contract for observing a tracked WebView; every callback carries its WebView, so one listener
 * can serve several views.
 */
package com.dralatec.traceback.events;

import android.webkit.WebView;

/**
 * Receives what happens in a tracked WebView.
 */
public interface PageEventListener {

    void onPageLoaded(WebView webView);

    void onSchemeCall(WebView webView, String scheme, String call);

    /**
     * isRedirect separates redirects from other URL changes.
     */
    void onUrlChanged(WebView webView, String url, boolean isRedirect);

    void onJsMessage(WebView webView, String message);
}
