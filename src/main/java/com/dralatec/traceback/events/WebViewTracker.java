package com.dralatec.traceback.events;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.WebViewClientWrapper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Wraps a {@link WebView} and its {@link WebViewClient} in
 * order to track opened URLs
 */
public final class WebViewTracker implements PageEventListener {

    /**
     * The URL prefix whose loads are reported as scheme calls.
     */
    private String urlScheme;

    /**
     * Wrapper class around the WebView's existing {@link WebViewClient} and {@link WebChromeClient}
     */
    private WebViewClientInstaller clientInstaller;

    /**
     * The instances of {@link WebViewTracker} per {@link WebView}
     */
    private static Map<WebView, WebViewTracker> instances = new WeakHashMap<WebView, WebViewTracker>();

    /**
     * The registered listeners
     */
    private Set<PageEventListener> listeners = new HashSet<PageEventListener>();

    private boolean delegateUnhandled;

    private WebViewTracker(WebView webView, String urlScheme, boolean delegateUnhandled) {
        this.urlScheme = urlScheme;
        this.clientInstaller = new WebViewClientInstaller(webView);
        this.delegateUnhandled = delegateUnhandled;
        final WebViewTracker tracker = this;
        this.clientInstaller.setWebViewClient(new WebViewClient() {

            private boolean loading = false;

            private boolean started = false;

            private boolean finished = false;

            private String originalUrl = null;

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                loading = true;
                started = true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                tracker.onPageLoaded(webView);

                started = false;
                loading = false;
                finished = true;

                if(originalUrl == null){
                    originalUrl = webView.getOriginalUrl();
                }
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView webView, String address) {
                boolean isScheme = false;
                if(address.startsWith(tracker.urlScheme)) {
                    originalUrl = webView.getOriginalUrl();
                    isScheme = true;

                    String resource = address.substring(tracker.urlScheme.length());
                    tracker.onSchemeCall(webView, tracker.urlScheme, resource);
                }

                if(isScheme){
                    return true;
                }

                if(originalUrl == null){
                    originalUrl = webView.getOriginalUrl();
                }

                // either a load after a started/finished cycle, or the WebView's original URL has changed
                boolean hashChanged = (started && finished) ||
                        (webView.getOriginalUrl() != null && this.originalUrl != null && !webView.getOriginalUrl().equals(this.originalUrl));

                tracker.onUrlChanged(webView, address, hashChanged);

                finished = true;
                started = false;

                WebViewClientWrapper wrapper = tracker.clientInstaller.getWebViewClientWrapper();
                boolean handled = wrapper.getWrappedWebViewClient() != null
                        && !wrapper.getWrappedWebViewClient().getClass().equals(WebViewClient.class);

                if (!handled && tracker.delegateUnhandled) {
                    return WebViewHelper.openIntentUri(webView, address);
                }

                return false;
            }
        });

        this.clientInstaller.setWebChromeClient(new WebChromeClient() {

            private boolean loaded = false;

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
                tracker.onJsMessage(webView, message);
                return false;
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                if (progress == 100 && !loaded) {
                    loaded = true;
                    tracker.onPageLoaded(webView);
                }
            }
        });
    }

    /**
     * Creates or gets an instance of {@link WebViewTracker} for the given {@link WebView} parameter.
     * @param webView The {@link WebView} to track
     * @param urlScheme The URL prefix whose loads are reported as scheme calls.
     * @param delegateUnhandled Whether URLs not handled by a wrapped client are passed to {@link WebViewHelper}.
     * @return The instance
     */
    public static WebViewTracker getInstance(WebView webView, String urlScheme, boolean delegateUnhandled) {
        WebViewTracker tracker = instances.get(webView);
        if(tracker == null){
            tracker = new WebViewTracker(webView, urlScheme, delegateUnhandled);
            instances.put(webView, tracker);
        }
        return tracker;
    }

    /**
     * Adds the given parameter as a listener in the list of intercepted
     * page events notifications.
     * @param listener The listener to add
     */
    public void addListener(PageEventListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Removes the given parameter from the listeners of intercepted
     * page events notifications.
     * @param listener The listener to remove
     */
    public void removeListener(PageEventListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * True if the webview has a WebViewClient added to it in order to get the
     * page events.
     * @return True if the {@link WebViewClient} could be added, otherwise false.
     */
    public boolean isInstalled() {
        return clientInstaller.isClientInstalled();
    }

    /**
     * Returns the {@link WebView} that we track
     * @return The tracked {@link WebView}
     */
    public WebView getWebView() {
        return clientInstaller.getWebView();
    }

    /**
     * The {@link WebViewClientWrapper} that is part of the chain of clients of the
     * {@link WebView} to track the page events from it.
     * @return The {@link WebViewClientWrapper}; there is an instance for each {@link WebView}.
     */
    public WebViewClientWrapper getWebViewClientWrapper() {
        return clientInstaller.getWebViewClientWrapper();
    }

    @Override
    public void onPageLoaded(WebView webView) {
        for(PageEventListener l : new HashSet<PageEventListener>(listeners)) {
            if(l != null){
                l.onPageLoaded(webView);
            }
        }
    }

    @Override
    public void onSchemeCall(WebView webView, String scheme, String call) {
        for(PageEventListener l : new HashSet<PageEventListener>(listeners)) {
            if(l != null){
                l.onSchemeCall(webView, scheme, call);
            }
        }
    }

    @Override
    public void onUrlChanged(WebView webView, String rawUrl, boolean hashChange) {
        for(PageEventListener l : new HashSet<PageEventListener>(listeners)) {
            if(l != null){
                l.onUrlChanged(webView, rawUrl, hashChange);
            }
        }
    }

    @Override
    public void onJsMessage(WebView webView, String message){
        for(PageEventListener l : new HashSet<PageEventListener>(listeners)) {
            if(l != null){
                l.onJsMessage(webView, message);
            }
        }
    }
}
