package com.dralatec.traceback.events;

import android.webkit.WebView;

/**
 * Runs a tracker's script in the page of a tracked WebView.
 */
final class ScriptInjector {

    private final String script;

    ScriptInjector(String script, String name) {
        this.script = script;
    }

    void injectInto(WebView webView) {
        if (script != null) {
            webView.evaluateJavascript(script, null);
        }
    }
}
