/*
 * Wraps an app's WebChromeClient so a second, primary client sees every browser callback first and
 * any exception it throws is reported rather than passed on. Each override repeats one pattern:
 * call the primary client inside a try, log a failure through ErrorLogger with two strings rebuilt
 * by decode, then hand the call to the wrapped client or the WebChromeClient default. The two
 * client fields are set once in the constructor and read on every callback. The static char table
 * and key are loaded when the class is initialised, before any callback can call decode.
 */
package com.dralatec.traceback.events;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.dralatec.traceback.WebChromeClientWrapper;

import java.nio.ByteBuffer;

/**
 * Forwards every callback to the primary client first (errors are logged, results ignored),
 * then to the wrapped client, or to the default implementation when there is none.
 */
public final class DelegatingWebChromeClient extends WebChromeClient implements WebChromeClientWrapper {

    /**
     * May be null; every callback checks it per call and falls back to the WebChromeClient default
     * implementation when it is null.
     */
    private WebChromeClient wrappedWebChromeClient;
    /**
     * Never null-checked: if null, each callback's call on it throws a NullPointerException inside
     * the try, which is caught and logged, and forwarding still continues.
     */
    private WebChromeClient primaryClient;

    /**
     * Holds references to both clients without copying them; neither argument is validated here.
     */
    public DelegatingWebChromeClient(WebChromeClient clientToWrap, final WebChromeClient primaryWebChromeClient){
        wrappedWebChromeClient = clientToWrap;
        primaryClient = primaryWebChromeClient;
    }

    @Override
    public final WebChromeClient getWrappedWebChromeClient() {
        // Returns the inner client as given to the constructor, possibly null, so callers can
        // reach past this wrapper.
        return wrappedWebChromeClient;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Only Exception is caught, so an Error thrown by the primary client escapes this method
        // and the wrapped client is not called for this event.
        try {
            primaryClient.onProgressChanged(view, newProgress);
        } catch (Exception e) {
            // Every logError call in this class uses the same first string, chars 0 to 30 of the
            // table; the second string differs per callback, and here covers chars 31 to 68, so
            // the next callback's run starts at 69.
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\0', 31, 38).intern(), e, false);
        }

        // Checked on every call, not cached, so whatever the field holds at call time decides the
        // route.
        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onProgressChanged(view, newProgress);
        } else {
            // Runs the WebChromeClient base implementation.
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        try {
            primaryClient.onReceivedTitle(view, title);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\0', 69, 36).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        try {
            primaryClient.onReceivedIcon(view, icon);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\udb13', 105, 35).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onReceivedIcon(view, icon);
        } else {
            super.onReceivedIcon(view, icon);
        }
    }

    @Override
    public final void onReceivedTouchIconUrl (WebView view, String url, boolean precomposed) {
        try {
            primaryClient.onReceivedTouchIconUrl(view, url, precomposed);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\0', 140, 43).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onReceivedTouchIconUrl(view, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    /**
     * The two onShowCustomView overloads pass the same offset, length and key to decode, so both
     * log the same message text.
     */
    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        try {
            primaryClient.onShowCustomView(view, callback);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\u45e5', 183, 37).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onShowCustomView(view, callback);
        } else {
            super.onShowCustomView(view, callback);
        }
    }

    @Override
    @Deprecated
    public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        try {
            // Goes to the primary's deprecated overload, so a primary that overrides only the
            // two-argument form runs the base implementation here.
            primaryClient.onShowCustomView(view, requestedOrientation, callback);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\u45e5', 183, 37).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onShowCustomView(view, requestedOrientation, callback);
        } else {
            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public final void onHideCustomView() {
        try {
            primaryClient.onHideCustomView();
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\0', 220, 37).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        try {
            // Both clients receive the same resultMsg instance, so anything the primary does with
            // it happens before the wrapped client sees it.
            primaryClient.onCreateWindow(view, dialog, userGesture, resultMsg);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\ub006', 257, 35).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            // The wrapped client's result is returned unchanged.
            return wrappedWebChromeClient.onCreateWindow(view, dialog, userGesture, resultMsg);
        }

        return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    @Override
    public final void onRequestFocus(WebView view) {
        try {
            primaryClient.onRequestFocus(view);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\0', 292, 35).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onRequestFocus(view);
        } else {
            super.onRequestFocus(view);
        }
    }

    @Override
    public final void onCloseWindow(WebView window) {
        try {
            primaryClient.onCloseWindow(window);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\u4874', 327, 34).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onCloseWindow(window);
        } else {
            super.onCloseWindow(window);
        }
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            // The primary and the wrapped client are handed the same JsResult object; whatever the
            // primary does with it is visible to the wrapped client.
            primaryClient.onJsAlert(view, url, message, result);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\u2433', 361, 30).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            return wrappedWebChromeClient.onJsAlert(view, url, message, result);
        }

        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        try {
            primaryClient.onJsConfirm(view, url, message, result);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\uef0c', 391, 32).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            return wrappedWebChromeClient.onJsConfirm(view, url, message, result);
        }

        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            // The same JsPromptResult goes to both clients, and the primary's boolean result is
            // discarded, as for the other dialog callbacks.
            primaryClient.onJsPrompt(view, url, message, defaultValue, result);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\ub245', 423, 31).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            return wrappedWebChromeClient.onJsPrompt(view, url, message, defaultValue, result);
        }

        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        try {
            primaryClient.onJsBeforeUnload(view, url, message, result);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\u64e9', 454, 37).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            return wrappedWebChromeClient.onJsBeforeUnload(view, url, message, result);
        }

        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    @Deprecated
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        try {
            // All six arguments, including the shared quotaUpdater, are passed unchanged to both
            // clients.
            primaryClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\uc44b', 491, 44).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        } else {
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
    }

    @Override
    @Deprecated
    public final void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        try {
            primaryClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\0', 535, 45).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        } else {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        try {
            primaryClient.onGeolocationPermissionsShowPrompt(origin, callback);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\u3a95', 580, 55).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        try {
            // Takes no arguments, so the only input either client gets is the call itself.
            primaryClient.onGeolocationPermissionsHidePrompt();
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\0', 635, 55).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        try {
            // The same PermissionRequest object reaches both clients.
            primaryClient.onPermissionRequest(request);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\0', 690, 40).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest request) {
        try {
            primaryClient.onPermissionRequestCanceled(request);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\0', 730, 48).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onPermissionRequestCanceled(request);
        } else {
            super.onPermissionRequestCanceled(request);
        }
    }

    @Override
    @Deprecated
    public final boolean onJsTimeout() {
        try {
            // Its boolean result is ignored; only the second step's value is returned.
            primaryClient.onJsTimeout();
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\0', 778, 32).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            return wrappedWebChromeClient.onJsTimeout();
        }

        return super.onJsTimeout();
    }

    @Override
    @Deprecated
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        try {
            primaryClient.onConsoleMessage(message, lineNumber, sourceID);
        } catch (Exception e) {
            // Both onConsoleMessage overloads decode the same run, 810 for 37 chars, for their log
            // message.
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\u7df6', 810, 37).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.onConsoleMessage(message, lineNumber, sourceID);
        } else {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        try {
            primaryClient.onConsoleMessage(consoleMessage);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\u7df6', 810, 37).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            return wrappedWebChromeClient.onConsoleMessage(consoleMessage);
        }

        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        try {
            // The primary's Bitmap is thrown away; it is called only for its side effects.
            primaryClient.getDefaultVideoPoster();
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\ub22d', 847, 42).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            return wrappedWebChromeClient.getDefaultVideoPoster();
        }

        return super.getDefaultVideoPoster();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        try {
            // As with the poster, any View the primary creates here is discarded.
            primaryClient.getVideoLoadingProgressView();
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\0', 889, 48).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            return wrappedWebChromeClient.getVideoLoadingProgressView();
        }

        return super.getVideoLoadingProgressView();
    }

    @Override
    public final void getVisitedHistory(ValueCallback<String[]> callback) {
        try {
            // The same ValueCallback reaches both clients.
            primaryClient.getVisitedHistory(callback);
        } catch (Exception e) {
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\ua7a1', 937, 38).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            wrappedWebChromeClient.getVisitedHistory(callback);
        } else {
            super.getVisitedHistory(callback);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        try {
            primaryClient.onShowFileChooser(view, filePathCallback, fileChooserParams);
        } catch (Exception e) {
            // The last run, 975 plus 38, ends exactly at 1013, the table length, so the
            // per-callback runs fill the table from char 31 to the end with no gaps.
            ErrorLogger.logError(decode('\0', 0, 31).intern(), decode('\u3e3b', 975, 38).intern(), e, false);
        }

        if (wrappedWebChromeClient != null) {
            return wrappedWebChromeClient.onShowFileChooser(view, filePathCallback, fileChooserParams);
        }

        return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
    }

    /**
     * Filled once in the static initialiser and only read afterwards by decode; its size must
     * cover the largest offset plus length used in this class.
     */
    private static char[] encodedChars = new char[1013];
    /**
     * Mixed into every char by decode together with the char's index within its run.
     */
    private static long decodeKey;
    static {
        try {
            // ISO-8859-1 turns each char into one byte, and asCharBuffer reads the bytes in
            // big-endian pairs, so 2026 bytes are needed; fewer would throw a
            // BufferUnderflowException and fail class initialisation.
            ByteBuffer.wrap(Placeholders.packedChars(1013).getBytes("ISO-8859-1")).asCharBuffer().get(encodedChars, 0, 1013);
            // Assigned only after the table has loaded, so a failed load leaves no half-set state
            // that a later decode could use.
            decodeKey = -1935772246671731451L;
        } catch (Throwable thrown) {
            // sneakyThrow throws by itself; the outer throw only lets the compiler treat this
            // block as always ending abruptly.
            throw sneakyThrow(thrown);
        }
    }

    // Decodes a run of the encoded character table, XOR-ing each char with its index times the table key and the given key char.
    private static String decode(char key, int offset, int length) {
        // One output char per requested position; offset plus length must not pass 1013, or the
        // array read throws.
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            // Multiplication binds tighter than XOR, so for index 2 this is table[offset+2] ^ (2 *
            // decodeKey) ^ key, computed as a long and cut to its low 16 bits by the char cast; at
            // index 0 the product is zero and only key is applied.
            decoded[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        // Builds a new String on every call; callers then intern it, so identical decoded texts
        // resolve to one pooled instance.
        return new String(decoded);
    }

    /**
     * The unchecked cast to T is erased at run time, so any Throwable, checked or not, is rethrown
     * as-is without a throws clause at the call site; the declared RuntimeException return is
     * never produced.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
