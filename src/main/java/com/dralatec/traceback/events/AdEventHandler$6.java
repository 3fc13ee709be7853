/*
 * Does the same job as the activity adapter, but casts root to View rather than WebView, so any
 * view type is accepted. Each callback casts activity to Activity and forwards to notifyLocalEvent
 * or notifyLocalEventWithData with the matching prefix and the event name held here. The
 * deprecated setupViewListeners builds it and passes it as the deferred listener of
 * wrapViewAdListener. A listener fires only when one was registered under prefix, separator and
 * this name.
 */
package com.dralatec.traceback.events;

import android.app.Activity;
import android.view.View;

import com.dralatec.traceback.IViewAdListener;

import org.json.JSONObject;

final class AdEventHandler$6 implements IViewAdListener {

    final private AdEventHandler owner;
    /**
     * Read from sessionDetails when setupViewListeners runs; it is shared by every callback of
     * this instance.
     */
    final private String eventName;

    AdEventHandler$6(AdEventHandler owner, String name) {
        this.owner = owner;
        this.eventName = name;
    }

    @Override
    public final void onAdClicked(JSONObject sessionInfo, Object root, Object ad, Object activity) {
        AdEventHandler.notifyLocalEventWithData(owner, owner.EVENT_INTG_AD_CLICKED, eventName,
                sessionInfo, (View) root, ad, (Activity) activity);
    }
    @Override
    public final void onAdClickedFromJs(JSONObject sessionInfo, Object root, Object ad, Object activity) {
        // Clicks reported from JavaScript reuse EVENT_INTG_AD_CLICKED, so they reach the same
        // local listener as ordinary clicks.
        AdEventHandler.notifyLocalEventWithData(owner, owner.EVENT_INTG_AD_CLICKED, eventName,
                sessionInfo, (View) root, ad, (Activity) activity);
    }
    @Override
    public final void onAdClosed(JSONObject sessionInfo, Object root, Object activity) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_AD_CLOSED, eventName,
                sessionInfo, (View) root, (Activity) activity);
    }
    @Override
    public final void onAdDisplayed(JSONObject sessionInfo, Object root, Object activity) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_AD_DISPLAYED, eventName,
                sessionInfo, (View) root, (Activity) activity);
    }
    @Override
    public final void onAdDisplayedExtra(JSONObject sessionInfo, Object root, Object activity) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_AD_DISPLAYED_EXTRA, eventName,
                sessionInfo, (View) root, (Activity) activity);
    }
    @Override
    public final void onCustomEvent(JSONObject sessionInfo, Object root, Object activity) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_CUSTOM, eventName,
                sessionInfo, (View) root, (Activity) activity);
    }
    @Override
    public final void onViewAttached(JSONObject sessionInfo, Object root, Object activity) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_WEBVIEW_ATTACHED, eventName,
                sessionInfo, (View) root, (Activity) activity);
    }
    @Override
    public final void onWebChromeClientEvent(JSONObject sessionInfo, Object root, Object ad, Object activity) {
        // The ad argument is handed on as extra data ahead of the activity.
        AdEventHandler.notifyLocalEventWithData(owner, owner.EVENT_WEB_CHROME_CLIENT, eventName,
                sessionInfo, (View) root, ad, (Activity) activity);
    }
}
