/*
 * Turns activity-scoped ad callbacks into local events on an AdEventHandler. Each callback casts
 * root to WebView and activity to Activity, picks an EVENT_INTG_*, EVENT_CUSTOM or
 * EVENT_WEB_CHROME_CLIENT prefix, and calls the handler's static notifyLocalEvent. Callbacks that
 * carry an ad object call notifyLocalEventWithData instead. The handler looks up a listener under
 * that prefix, a separator and the event name held here, so nothing fires unless one was
 * registered under that exact key. A root that is not a WebView throws ClassCastException before
 * any lookup.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;

import org.json.JSONObject;

final class AdEventHandler$2 implements IActivityAdListener {

    final private AdEventHandler owner;
    /**
     * Set once from sessionDetails by the deprecated setupActivityListener; every callback appends
     * it to its prefix to build the listener key.
     */
    final private String eventName;

    AdEventHandler$2(AdEventHandler owner, String name) {
        this.owner = owner;
        this.eventName = name;
    }

    @Override
    public final void onAdClicked(JSONObject sessionInfo, Object root, Object ad, Object activity) {
        AdEventHandler.notifyLocalEventWithData(owner, owner.EVENT_INTG_AD_CLICKED, eventName,
                sessionInfo, (WebView) root, ad, (Activity) activity);
    }
    /**
     * Uses the same prefix as onAdClicked, so a local listener receives clicks from both paths
     * under one key and cannot tell them apart.
     */
    @Override
    public final void onAdClickedFromJs(JSONObject sessionInfo, Object root, Object ad, Object activity) {
        AdEventHandler.notifyLocalEventWithData(owner, owner.EVENT_INTG_AD_CLICKED, eventName,
                sessionInfo, (WebView) root, ad, (Activity) activity);
    }
    @Override
    public final void onAdClosed(JSONObject sessionInfo, Object root, Object activity) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_AD_CLOSED, eventName,
                sessionInfo, (WebView) root, (Activity) activity);
    }
    @Override
    public final void onAdDisplayed(JSONObject sessionInfo, Object root, Object activity) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_AD_DISPLAYED, eventName,
                sessionInfo, (WebView) root, (Activity) activity);
    }
    @Override
    public final void onAdDisplayedExtra(JSONObject sessionInfo, Object root, Object activity) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_AD_DISPLAYED_EXTRA, eventName,
                sessionInfo, (WebView) root, (Activity) activity);
    }
    @Override
    public final void onCustomEvent(JSONObject sessionInfo, Object root, Object activity) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_CUSTOM, eventName,
                sessionInfo, (WebView) root, (Activity) activity);
    }
    @Override
    public final void onViewAttached(JSONObject sessionInfo, Object root, Object activity) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_WEBVIEW_ATTACHED, eventName,
                sessionInfo, (WebView) root, (Activity) activity);
    }
    /**
     * The ad argument goes through as the extra data value, placed before the activity in the
     * listener call.
     */
    @Override
    public final void onWebChromeClientEvent(JSONObject sessionInfo, Object root, Object ad, Object activity) {
        AdEventHandler.notifyLocalEventWithData(owner, owner.EVENT_WEB_CHROME_CLIENT, eventName,
                sessionInfo, (WebView) root, ad, (Activity) activity);
    }
}
