// Stand-in for the MoPub SDK's com.mopub.mraid.MraidBridge: the bridge between an MRAID ad's web view and the SDK.
// It holds the ad's report and remembers a user's tap on its web view (a touch that ends).
// The host app supplies the real SDK.
package com.mopub.mraid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.mopub.common.AdReport;

public class MraidBridge {
    private final AdReport adReport;
    boolean clicked;

    public MraidBridge(AdReport adReport) {
        this.adReport = adReport;
    }

    public void attachView(MraidWebView webView) {
        webView.touchListener = new TouchListener(this);
        webView.setOnTouchListener(webView.touchListener);
    }

    static final class TouchListener implements View.OnTouchListener {
        private final MraidBridge bridge;

        TouchListener(MraidBridge bridge) {
            this.bridge = bridge;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                bridge.clicked = true;
            }
            return false;
        }
    }

    public static class MraidWebView extends WebView {
        TouchListener touchListener;

        public MraidWebView(Context context) {
            super(context);
        }
    }
}
