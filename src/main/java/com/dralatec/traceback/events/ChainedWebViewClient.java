/*
 * Wraps an app's WebViewClient so that a second client sees page starts, page finishes and
 * URL-loading decisions before the app's client does. Both clients are fixed at construction.
 * wrappedWebViewClient may be null, and then WebViewClient's default behaviour stands in for it.
 * Only onPageStarted, onPageFinished and the two shouldOverrideUrlLoading overloads consult
 * primaryClient; every other overridden callback goes to the wrapped client alone.
 * getWrappedWebViewClient lets code that holds this wrapper reach the app's own client.
 */
package com.dralatec.traceback.events;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.WebViewClientWrapper;

/**
 * Puts the tracker's client in front of the app's own: each callback goes to the tracker's client
 * first (its failures are logged, never passed on) and then to the app's client; a URL load that the
 * tracker's client takes is not passed on.
 */
public final class ChainedWebViewClient extends WebViewClient implements WebViewClientWrapper {

    private WebViewClient wrappedWebViewClient;
    private WebViewClient primaryClient;

    public ChainedWebViewClient(WebViewClient clientToWrap, WebViewClient primaryWebViewClient) {
        wrappedWebViewClient = clientToWrap;
        primaryClient = primaryWebViewClient;
    }

    @Override
    public final WebViewClient getWrappedWebViewClient() {
        return wrappedWebViewClient;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The try covers only the primary call, so if that call throws, the exception is logged
        // and the wrapped client still sees the page start.
        try {
            primaryClient.onPageStarted(view, url, favicon);
        } catch (Exception e) {
            logError(e);
        }

        if (wrappedWebViewClient != null) {
            wrappedWebViewClient.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Same order as onPageStarted: the primary client first, under its own try, then the
        // wrapped client or the superclass.
        try {
            primaryClient.onPageFinished(view, url);
        } catch (Exception e) {
            logError(e);
        }

        if (wrappedWebViewClient != null) {
            wrappedWebViewClient.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts as false, so a primary call that throws counts as not handled and the decision
        // passes to the wrapped client.
        boolean handled = false;
        try {
            handled = primaryClient.shouldOverrideUrlLoading(view, url);
        } catch (Exception e) {
            logError(e);
        }

        // Example: the primary returns false and the wrapped client returns true, so the result is
        // true and the WebView does not load the URL; with no wrapped client the result is false
        // and the WebView loads it itself.
        if (!handled && wrappedWebViewClient != null) {
            return wrappedWebViewClient.shouldOverrideUrlLoading(view, url);
        }
        return handled;
    }

    /**
     * Same chain as the String overload, for the request-based callback that newer API levels call
     * instead.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean handled = false;
        try {
            handled = primaryClient.shouldOverrideUrlLoading(view, request);
        } catch (Exception e) {
            logError(e);
        }

        if (!handled && wrappedWebViewClient != null) {
            return wrappedWebViewClient.shouldOverrideUrlLoading(view, request);
        }
        return handled;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        if (wrappedWebViewClient != null) {
            wrappedWebViewClient.onLoadResource(view, url);
        } else {
            super.onLoadResource(view, url);
        }
    }

    /**
     * The wrapped client's response, or the default null, decides whether the WebView fetches the
     * request itself.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (wrappedWebViewClient != null) {
            return wrappedWebViewClient.shouldInterceptRequest(view, request);
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (wrappedWebViewClient != null) {
            wrappedWebViewClient.onReceivedError(view, request, error);
        } else {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        if (wrappedWebViewClient != null) {
            wrappedWebViewClient.onReceivedHttpError(view, request, response);
        } else {
            super.onReceivedHttpError(view, request, response);
        }
    }

    /**
     * Either the wrapped client or the default, which cancels the load, must answer handler; this
     * wrapper neither proceeds nor cancels on its own.
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (wrappedWebViewClient != null) {
            wrappedWebViewClient.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (wrappedWebViewClient != null) {
            wrappedWebViewClient.doUpdateVisitedHistory(view, url, isReload);
        } else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    /**
     * The message is the exception's toString, so an exception with a null message still logs its
     * class name.
     */
    private static void logError(Exception e) {
        ErrorLogger.logError(ChainedWebViewClient.class.getSimpleName(), String.valueOf(e), e, false);
    }
}
