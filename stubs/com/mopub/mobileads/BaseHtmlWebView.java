// Stand-in for the MoPub SDK's com.mopub.mobileads.BaseHtmlWebView: the web view of an HTML ad. It remembers a
// user's tap (a touch that ends), and holds the gesture detector that leads to the ad's report.
// The host app supplies the real SDK.
package com.mopub.mobileads;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.mopub.common.AdReport;

public class BaseHtmlWebView extends WebView {
    private final ViewGestureDetector viewGestureDetector;
    private boolean clicked;

    public BaseHtmlWebView(Context context, AdReport adReport) {
        super(context);
        viewGestureDetector = new ViewGestureDetector(new AdAlertGestureListener(adReport));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            clicked = true;
        }
        return super.onTouchEvent(event);
    }

    public boolean wasClicked() {
        return clicked;
    }
}
