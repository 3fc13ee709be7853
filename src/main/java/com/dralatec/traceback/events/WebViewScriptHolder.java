/*
 * Runs a script's functions in a lazily created WebView. invokeFunction does all of its work on
 * the main thread via ThreadUtils. The first call creates the view with JavaScript enabled and
 * evaluates the script. Each call then evaluates functionName.apply(null, argsArray), and deliver
 * turns the JSON-encoded result into onResult or onError.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JS context of a connector's utility script: a WebView of its own, on the main thread, that
 * runs the script once and then the calls of its functions.
 */
public final class WebViewScriptHolder implements ContextHolder {

    private final Context context;
    private final String script;
    private WebView webView;

    public WebViewScriptHolder(Context context, String script) {
        this.context = context;
        this.script = script;
    }

    @Override
    public void post(Runnable runnable) {
        ThreadUtils.postToMainThread(runnable);
    }

    @Override
    public void invokeFunction(final JsCallback callback, final String functionName, final Object[] args) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The view, and with it the script's evaluation, exists only once a first call
                // arrives; it is read and written only inside main-thread runnables.
                if (webView == null) {
                    webView = new WebView(context);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.evaluateJavascript(script, null);
                }
                JSONArray arguments = new JSONArray();
                if (args != null) {
                    for (Object arg : args) {
                        // A null argument becomes JSONObject.NULL so that it appears as JS null.
                        // For example, args {"a", null, 3} produce f.apply(null, ["a",null,3]).
                        arguments.put(arg == null ? JSONObject.NULL : arg);
                    }
                }
                String call = arguments.toString();
                webView.evaluateJavascript(functionName + ".apply(null, " + call + ")",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                deliver(callback, value);
                            }
                        });
            }
        });
    }

    // The result comes JSON-encoded: a string is handed on unquoted, anything else as its JSON text
    private static void deliver(JsCallback callback, String value) {
        // A missing result or the text null or undefined reaches onError with that text, not
        // onResult.
        if (value == null || value.equals("null") || value.equals("undefined")) {
            callback.onError(String.valueOf(value));
            return;
        }
        try {
            // Wrapping the value in brackets lets JSONArray parse the quoted string and undo its
            // escapes, so "\"a\\nb\"" is delivered as a, a newline, then b.
            if (value.startsWith("\"")) {
                callback.onResult(new JSONArray("[" + value + "]").getString(0));
                return;
            }
        } catch (Exception e) {
            callback.onError(String.valueOf(e));
            return;
        }
        // Numbers, booleans, arrays and objects are passed on as their raw JSON text; for example,
        // 42 arrives as "42".
        callback.onResult(value);
    }
}
