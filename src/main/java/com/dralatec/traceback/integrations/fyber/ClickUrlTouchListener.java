/*
 * Reports an ad click on the first touch of the view it is attached to. On ACTION_DOWN it copies
 * the owning FyberAdListener's currentJson and adds the stored click URL. It then passes the
 * result to FyberAdListener.onAdClicked, together with the activity that the creating
 * LayoutChangeListener holds weakly.
 */
package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

final class ClickUrlTouchListener implements View.OnTouchListener {
    private LayoutChangeListener owner;
    private String clickUrl;

    ClickUrlTouchListener(LayoutChangeListener layoutListener, String clickUrl) {
        this.owner = layoutListener;
        this.clickUrl = clickUrl;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Activity activity = this.owner.activityRef.get();
            if (activity != null) {
                JSONObject clickEvent = this.owner.adListener.getAgent().copyJSONObject(this.owner.adListener.currentJson);
                try {
                    clickEvent.put(this.owner.adListener.EVENT_KEY_CLICK_URL, this.clickUrl);
                } catch (JSONException e) {
                    // the click is reported without its url
                }
                FyberAdListener.onAdClicked(this.owner.adListener, clickEvent, activity);
            }
        }
        // Returning false leaves the touch unconsumed, so the view's own touch handling still runs
        // after the click is reported.
        return false;
    }
}
