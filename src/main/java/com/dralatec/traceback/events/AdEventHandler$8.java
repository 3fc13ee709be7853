/*
 * Handles window-view ad callbacks: root is cast to WebView and the last argument is cast to View
 * rather than Activity. Each callback forwards to notifyLocalEvent or, when an ad object is
 * present, notifyLocalEventWithData, using an EVENT_INTG_*, EVENT_CUSTOM or
 * EVENT_WEB_CHROME_CLIENT prefix joined to the event name held here. The deprecated
 * setupWindowViewListener builds it as the deferred listener. A wrong argument type throws
 * ClassCastException before the handler's map is read.
 */
package com.dralatec.traceback.events;

import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IWindowViewAdListener;

import org.json.JSONObject;

final class AdEventHandler$8 implements IWindowViewAdListener {

    final private AdEventHandler owner;
    /**
     * Taken from sessionDetails at construction and appended to every prefix to form the listener
     * key.
     */
    final private String eventName;

    AdEventHandler$8(AdEventHandler owner, String name) {
        this.owner = owner;
        this.eventName = name;
    }

    @Override
    public final void onAdClicked(JSONObject sessionInfo, Object root, Object ad, Object view) {
        AdEventHandler.notifyLocalEventWithData(owner, owner.EVENT_INTG_AD_CLICKED, eventName,
                sessionInfo, (WebView) root, ad, (View) view);
    }
    @Override
    public final void onAdClickedFromJs(JSONObject sessionInfo, Object root, Object ad, Object view) {
        // Shares EVENT_INTG_AD_CLICKED with onAdClicked, so both click paths reach one listener.
        AdEventHandler.notifyLocalEventWithData(owner, owner.EVENT_INTG_AD_CLICKED, eventName,
                sessionInfo, (WebView) root, ad, (View) view);
    }
    @Override
    public final void onAdClosed(JSONObject sessionInfo, Object root, Object view) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_AD_CLOSED, eventName,
                sessionInfo, (WebView) root, (View) view);
    }
    @Override
    public final void onAdDisplayed(JSONObject sessionInfo, Object root, Object view) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_AD_DISPLAYED, eventName,
                sessionInfo, (WebView) root, (View) view);
    }
    @Override
    public final void onAdDisplayedExtra(JSONObject sessionInfo, Object root, Object view) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_AD_DISPLAYED_EXTRA, eventName,
                sessionInfo, (WebView) root, (View) view);
    }
    @Override
    public final void onCustomEvent(JSONObject sessionInfo, Object root, Object view) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_CUSTOM, eventName,
                sessionInfo, (WebView) root, (View) view);
    }
    @Override
    public final void onViewAttached(JSONObject sessionInfo, Object root, Object view) {
        AdEventHandler.notifyLocalEvent(owner, owner.EVENT_INTG_WEBVIEW_ATTACHED, eventName,
                sessionInfo, (WebView) root, (View) view);
    }
    @Override
    public final void onWebChromeClientEvent(JSONObject sessionInfo, Object root, Object ad, Object view) {
        // The ad object is passed as data, followed by the view cast from the last argument.
        AdEventHandler.notifyLocalEventWithData(owner, owner.EVENT_WEB_CHROME_CLIENT, eventName,
                sessionInfo, (WebView) root, ad, (View) view);
    }
}
