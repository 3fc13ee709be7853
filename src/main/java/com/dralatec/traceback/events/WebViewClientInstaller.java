package com.dralatec.traceback.events;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.WebChromeClientWrapper;
import com.dralatec.traceback.WebViewClientWrapper;

import java.lang.ref.WeakReference;

/**
 * A helper class that is used to simplify WebViewClient and WebChromeClient insertion and delegation
 * on a WebView to other clients.
 */
public final class WebViewClientInstaller {

    /**
     * Key used to decode the obfuscated log strings.
     */
    private static long cipherKey = -2445182756602971737L;

    private WeakReference<WebView> webViewRef;

    private WeakReference<WebViewClientWrapper> webViewClientRef = null;

    private WeakReference<WebChromeClientWrapper> chromeClientRef = null;

    private boolean viewClientInstalled;

    private boolean chromeClientInstalled;

    /**
     * Constructs the helper for inserting a WebViewClientWrapper on the receiving WebView and keep a record of this.
     * @param webView The WebView on which the clients are installed.
     */
    public WebViewClientInstaller(WebView webView) {
        this.webViewRef = new WeakReference<WebView>(webView);
    }

    /**
     * The tracked WebView.
     * @return A WebView that we track for page events.
     */
    public WebView getWebView() {
        return webViewRef.get();
    }

    /**
     * The tracker client wrapper that was used to wrap the client, using {@link #setWebViewClient(WebViewClient)}
     * @return A WebViewClientWrapper used to wrap other injected WebViewClients or null if none was installed.
     */
    public WebViewClientWrapper getWebViewClientWrapper() {
        if(webViewClientRef != null){
            return webViewClientRef.get();
        }
        return null;
    }

    /**
     * Tries to insert a new {@link WebViewClientWrapper} instance in the receiving WebView's instance
     * of the {@link WebViewClient} that contains the given client.
     * If anything went wrong, {@link #isClientInstalled()} returns false.
     * @param webViewClient The {@link WebViewClient} to include in the chain around an {@link WebViewClientWrapper}.
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        WebView webView = webViewRef.get();
        if(webView != null){
            try {
                WebViewClient existing = WebViewHelper.getWebViewClient(webView);
                ChainedWebViewClient chainedClient = new ChainedWebViewClient(existing, webViewClient);
                webViewClientRef = new WeakReference<WebViewClientWrapper>(chainedClient);
                webView.setWebViewClient(chainedClient);
                this.viewClientInstalled = true;
                return;
            }
            catch (Exception e) {
                ErrorLogger.logError(decode(Placeholders.text(8)).intern(), decode(Placeholders.text(8)).intern(), e, false);
            }
        }
        this.viewClientInstalled = false;
    }

    /**
     * Tries to insert a new {@link WebChromeClientWrapper} for the {@link WebView}
     * @param webChromeClient The {@link WebChromeClient} to include in the chain.
     */
    public void setWebChromeClient(WebChromeClient webChromeClient){
        WebView webView = webViewRef.get();
        if(webView != null){
            try {
                WebChromeClient existing = WebViewHelper.getWebChromeClient(webView);
                DelegatingWebChromeClient chainedClient = new DelegatingWebChromeClient(existing, webChromeClient);
                chromeClientRef = new WeakReference<WebChromeClientWrapper>(chainedClient);
                webView.setWebChromeClient(chainedClient);
                this.chromeClientInstalled = true;
                return;
            }
            catch (Exception e) {
                ErrorLogger.logError(decode(Placeholders.text(8)).intern(), decode(Placeholders.text(8)).intern(), e, false);
            }
        }
        this.chromeClientInstalled = false;
    }

    /**
     * True if a wrapper could be inserted the current {@link WebViewClient}.
     * @return True if the wrapper was installed, otherwise false.
     */
    public boolean isClientInstalled() {
        return viewClientInstalled;
    }

    /**
     * Decodes an obfuscated string; the first four decoded chars serve as the mask.
     */
    private static String decode(String s) {
        char[] input = s != null ? s.toCharArray() : null;
        char[] decoded = CharCipher.transform(cipherKey, input);
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * cipherKey);
        }
        return new String(decoded, 4, decoded.length - 4);
    }
}
